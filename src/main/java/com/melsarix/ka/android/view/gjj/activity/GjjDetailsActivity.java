/*
 * Shows a paged list of payment detail rows for the account passed in the launching intent. init
 * opens a progress dialog and calls loadDetails on a background thread, which posts to the details
 * endpoint and parses one page into details. updateContext then runs on the UI thread and appends
 * one four-column row per element, or an end-of-list notice when the page is empty. A touch
 * listener on the scroll view requests the next page when the user nears the bottom, guarded by
 * the isLoading and loadAll flags. Any failed request shows a warning dialog whose confirm button
 * closes the screen.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.domain.HibernatePage;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.gjj.domain.UserGjjCompanyDetail;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 公积金缴纳明细界面
 * 
 */
@EActivity(R.layout.activity_gjj_details)
public class GjjDetailsActivity extends BaseActivity {
	private static final String DETAILS_URL = "/gjj/loadDetails";

	@ViewById
	ImageButton gjjHeaderBack;
	@ViewById
	TextView gjjMainHeader;
	@ViewById
	LinearLayout gjjLayout;
	@ViewById
	TextView detailAmount;

	/**
	 * Not injected: the touch listener creates it for each scroll-triggered load and updateContext
	 * hides it, so it stays null until the first such load.
	 */
	TextView loadData;
	@ViewById
	ScrollView queryLoad;

	// 是否正在加载
	boolean isLoading = false;
	// 是否加载完毕
	boolean loadAll = false;
	// 当前登陆的公积金账户
	private UserGjjInfo userGjjInfo;
	/**
	 * Starts as the progress dialog from init; loadFailShow replaces it with a warning dialog, so
	 * later dismiss calls act on whichever one is current.
	 */
	private SweetAlertDialog sweetAlertDialog;
	// 加载公积金缴纳明细
	HibernatePage<UserGjjCompanyDetail> details;

	@Override
	@AfterViews
	public void init() {
		super.init();
		addEvent();
		gjjMainHeader.setText("缴纳明细");
		// loadDetails reads the id from this extra inside its try block, so a missing extra ends
		// in the network-error dialog.
		userGjjInfo = (UserGjjInfo) getIntent().getSerializableExtra(
				"userGjjInfo");
		// 5: 加载进度对话框
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("努力加载明细中......");
		if (!isFinishing()) {
			sweetAlertDialog.show();
		}
		// Set before the first request so a touch during the initial load cannot start a second
		// one.
		isLoading = true;
		loadDetails();
	}

	@Background
	public void loadDetails() {
		try {
			String url = getBaseUrl() + DETAILS_URL;
			Map<String, String> params = getBaseParams();
			params.put("userGjjId", userGjjInfo.getId() + "");
			// On the first call details is null, so no curPage or pageSize is sent; later calls
			// ask for the page after the last one received, using its page size.
			if (details != null) {
				params.put("curPage", details.getNextPageNumber() + "");
				params.put("pageSize", details.getPageSize() + "");
			}
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("loadDetails result=", result + "");
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("details") != null) {
					// Replaces details with the new page, which is what the next request pages
					// forward from.
					details = JSONUtils.fromJson(
							JSONUtils.getData(result).get("details").toString(),
							new TypeToken<HibernatePage<UserGjjCompanyDetail>>() {
							});
					updateContext();
				} else {
					// A response without "details" is treated as the end of the list by
					// updateContext.
					details = null;
					updateContext();
				}
			} else {
				loadFailShow(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailShow("网络异常,请重试~");
		}
		// isLoading is cleared only after this one-second pause, on success and failure alike, so
		// scroll-triggered requests are at least a second apart.
		try {
			Thread.sleep(1000);
			isLoading = false;
		} catch (InterruptedException e) {
		}
	}

	@UiThread
	public void updateContext() {

		// Rows are appended and never cleared, so each page adds to those already shown; an empty
		// or absent page adds a notice instead and sets loadAll, which stops further requests.
		if (details != null && details.getElements() != null
				&& details.getElements().size() > 0) {
			for (UserGjjCompanyDetail detail : details.getElements()) {
				Log.i("updateContext detail=", detail + "");
				LinearLayout lineLayout = new LinearLayout(this);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lineParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lineLayout.setLayoutParams(lineParams);

				LinearLayout arrLayout = new LinearLayout(this);
				arrLayout.setGravity(Gravity.CENTER);
				// Each column has width 0 and weight 1, so the four columns split the row equally;
				// this one params object is shared by all four column layouts.
				LinearLayout.LayoutParams arrParams = new LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1.0f);
				arrLayout.setLayoutParams(arrParams);
				TextView arrView = new TextView(this);
				arrView.setText(DateUtils.getFormatDate(detail
						.getArrivalDate()));
				arrView.setGravity(Gravity.CENTER);
				arrView.setTextSize(12);
				arrLayout.addView(arrView);

				LinearLayout typeLayout = new LinearLayout(this);
				typeLayout.setGravity(Gravity.CENTER);
				typeLayout.setLayoutParams(arrParams);
				TextView typeView = new TextView(this);
				// The do-date is appended directly after the type, with no separator, only when it
				// is non-empty.
				String type = detail.getType()
						+ (StringUtils.isEmpty(detail.getDoDate()) ? ""
								: detail.getDoDate());
				typeView.setText(type);
				typeView.setGravity(Gravity.CENTER);
				typeView.setTextSize(12);
				typeLayout.addView(typeView);

				LinearLayout doLayout = new LinearLayout(this);
				doLayout.setGravity(Gravity.CENTER);
				doLayout.setLayoutParams(arrParams);
				TextView doView = new TextView(this);
				String amount = "";
				// Rows whose type contains "提取" show the subtracted amount and others the added
				// amount. If that value is null it prints as "null", so the added amount is used
				// instead; e.g. sub null and add 100 gives "100".
				if (detail.getType().contains("提取")) {
					amount = detail.getSubAmount() + "";
				} else {
					amount = detail.getAddAmount() + "";
				}
				if (StringUtils.isEmpty(amount) || "null".equals(amount)) {
					amount = detail.getAddAmount() + "";
				}
				doView.setText(amount);
				doView.setGravity(Gravity.CENTER);
				doView.setTextSize(12);
				doLayout.addView(doView);

				LinearLayout amountLayout = new LinearLayout(this);
				amountLayout.setGravity(Gravity.CENTER);
				amountLayout.setLayoutParams(arrParams);
				TextView amountView = new TextView(this);
				String amountStr = detail.getAmount() + "";
				// When a row has no amount, this column shows the company name and the header
				// above it is relabelled; one such row changes the header for every row.
				if (detail.getAmount() == null) {
					amountStr = detail.getCompanyName();
					detailAmount.setText("公司名称");
				}
				amountView.setText(amountStr);
				amountView.setGravity(Gravity.CENTER);
				amountView.setTextSize(12);
				amountLayout.addView(amountView);

				lineLayout.addView(arrLayout);
				lineLayout.addView(typeLayout);
				lineLayout.addView(doLayout);
				lineLayout.addView(amountLayout);

				gjjLayout.addView(lineLayout);

				// One-pixel grey divider after each row.
				View view = new View(this);
				LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				view.setLayoutParams(topLp);
				view.setBackgroundColor(Color.parseColor("#E0E0E0"));
				gjjLayout.addView(view);
			}
		} else {
			TextView view = new TextView(this);
			view.setText("已加载所有明细");
			view.setTextSize(16);
			view.setTextColor(Color.parseColor("#FE5502"));
			view.setGravity(Gravity.CENTER);
			gjjLayout.addView(view);
			loadAll = true;
		}
		if (!isFinishing() && sweetAlertDialog != null) {
			sweetAlertDialog.dismiss();
		}
		// The placeholder is hidden, not removed, so it stays in gjjLayout.
		if (loadData != null) {
			loadData.setVisibility(View.GONE);
		}
	}

	@UiThread
	public void loadFailShow(String message) {
		// 3: 警告对话框
		sweetAlertDialog.dismiss();
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		sweetAlertDialog.setTitleText(message);
		sweetAlertDialog.setConfirmText("确定");
		sweetAlertDialog
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						finish();
					}
				});
		if (!isFinishing()) {
			sweetAlertDialog.show();
		}
	}

	private void addEvent() {
		gjjHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		queryLoad.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Remaining scroll = content height - viewport height - scrollY; e.g. 3000 - 1800
				// - 600 = 600, which is within 700, so the next page is requested.
				View childView = queryLoad.getChildAt(0);
				if (childView.getHeight() - queryLoad.getHeight()
						- queryLoad.getScrollY() <= 700) {
					if (!isLoading && !loadAll) {
						isLoading = true;
						loadData = new TextView(GjjDetailsActivity.this);
						loadData.setGravity(Gravity.CENTER);
						loadData.setText("加载中...");
						loadData.setTextSize(16);
						loadData.setTextColor(Color.parseColor("#FE5502"));
						gjjLayout.addView(loadData);
						// loadDetails runs in the background, so this returns at once and the
						// touch is handled normally.
						loadDetails();
					}
				}
				// Whatever onTouchEvent returns becomes the listener's result; returning true
				// would stop the ScrollView from handling the touch itself.
				return GjjDetailsActivity.this.onTouchEvent(event);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		// Returning false reports the key as not handled here.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {  
        boolean ret = false;  
        try {  
            // An IllegalArgumentException from the default handling is swallowed and the touch is
            // reported as unhandled.
            ret = super.onTouchEvent(ev);  
        } catch (IllegalArgumentException ex) {  
            ret = false;  
        }  
        return ret;  
	}
}
