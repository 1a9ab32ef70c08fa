/*
 * Shows a list of credit reports handed in by the caller and returns the one the user taps. init
 * reads the list from the launching intent's "pbcReportInfos" extra into a field. initData then
 * builds one row per report on the UI thread. A row tap puts that report back on the same intent
 * and finishes with result code 20. The two background methods post an id to the server, store any
 * returned account data in the shared appContext, close the sweetAlertDialog field if it is set,
 * and redraw the list through initData.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.pbc.domain.PbcReportInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pbc_show_reports)
public class PbcChoseReportActivity extends BaseActivity {

	/**
	 * Both paths are relative and are appended to getBaseUrl() each time a request is built.
	 */
	private static final String DELETE_USER_URL = "/pbc/delete";
	private static final String DEFAULT_USER_URL = "/pbc/defaultUser";
	@ViewById
	LinearLayout userLayout;

	@ViewById
	ImageButton pbcHeaderBack;

	@ViewById
	TextView otherHeader;

	@ViewById
	TextView pbcMainHeader;

	SweetAlertDialog sweetAlertDialog;

	@Bean
	ToastUtils toastUtils;

	/**
	 * Set only in init from the intent; it stays null when the extra is absent, and initData then
	 * leaves the list empty.
	 */
	private List<PbcReportInfo> pbcReportInfos;
	
	@AfterViews
	@Override
	public void init() {
		super.init();
		// The cast is unchecked, so an extra holding the wrong element type only fails later, when
		// initData reads each row.
		pbcReportInfos = (List<PbcReportInfo>) getIntent().getSerializableExtra("pbcReportInfos");
		initData();
		addEvents();
	}

	private void addEvents() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@UiThread
	public void initData() {
		pbcMainHeader.setText("选择历史报告");

		userLayout.removeAllViews();
		if (pbcReportInfos == null)
			return;

		// An index loop is used because the first row needs an extra divider above it.
		for (int i = 0; i < pbcReportInfos.size(); i++) {
			final PbcReportInfo pbcReportInfo = pbcReportInfos.get(i);
			// 显示pbc报告信息
			LinearLayout pbcReportLayout = new LinearLayout(this);
			pbcReportLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams pbcReportLayoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pbcReportLayout.setLayoutParams(pbcReportLayoutPara);
			pbcReportLayout.setBackgroundResource(R.drawable.linearlayout_touch);
			// Padding and margins here are raw pixels, not dp.
			pbcReportLayout.setPadding(0, 20, 0, 20);
			// 添加一条线
			View view = new View(this);
			LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setBackgroundColor(Color.parseColor("#E0E0E0"));
			view.setLayoutParams(viewLayout);

			// Weights split the row into 5 parts: the report number gets 3 and the name and date
			// get 1 each, so the number takes 3/5 of the width left after margins. layoutPara1 is
			// shared by both narrow columns.
			LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
			layoutPara.setMargins(10, 0, 10, 0);
			TextView userText = new TextView(this);
			userText.setGravity(Gravity.CENTER);
			userText.setText(pbcReportInfo.getReportNo());
			userText.setLayoutParams(layoutPara);

			LinearLayout.LayoutParams layoutPara1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			layoutPara1.setMargins(10, 0, 10, 0);
			TextView areaText = new TextView(this);
			areaText.setGravity(Gravity.CENTER);
			areaText.setText(pbcReportInfo.getName());
			areaText.setLayoutParams(layoutPara1);
			TextView updateTimeText = new TextView(this);
			updateTimeText.setGravity(Gravity.CENTER);
			// The fetch date is shown with the pattern yyyyMMdd, an eight-digit year-month-day
			// string.
			updateTimeText.setText(DateUtils.getFormatDate(pbcReportInfo.getGetDate(),"yyyyMMdd"));
			updateTimeText.setLayoutParams(layoutPara1);

			// Columns read name, date, number from left to right, whatever order the views were
			// created in.
			pbcReportLayout.addView(areaText);
			pbcReportLayout.addView(updateTimeText);
			pbcReportLayout.addView(userText);
			// Only the first row gets a line above it, and every row adds its own line below. n
			// reports therefore produce n+1 dividers; for example, 3 reports give 4. The
			// viewLayout params object is shared by both lines.
			if(i==0){
				View view1 = new View(this);
				view1.setBackgroundColor(Color.parseColor("#E0E0E0"));
				view1.setLayoutParams(viewLayout);
				userLayout.addView(view1);
			}
			userLayout.addView(pbcReportLayout);
			userLayout.addView(view);
			pbcReportLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getIntent() returns the intent that started this activity, so the result
					// still carries the original pbcReportInfos extra, with the chosen report
					// added under "pbcReportInfo". A caller that started this activity for a
					// result receives code 20.
					Intent intent = getIntent();
					intent.putExtra("pbcReportInfo", pbcReportInfo);
					setResult(20,intent);
					finish();
				}
			});
		}

	}

	@Background
	public void deleteUserGjjInfo(long id) {
		String url = getBaseUrl() + DELETE_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userGjjId", id + "");
		try {

			String result = HttpUtils.doPost(url, params, cookie);

			Log.i("deleteUserGjjInfo result=", result + "");
			if (sweetAlertDialog != null) {
				sweetAlertDialog.dismiss();
			}

			// Each key is read separately and stored only when present, so a reply without
			// "userGjjInfos" leaves the previous list in appContext.
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>() {
					});

					appContext.setUserGjjInfos(userGjjInfos);

				}
				toastUtils.showToast("删除成功");
				// initData is posted to the UI thread, so the redraw happens there even though
				// this method runs in the background.
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}

		} catch (Exception e) {
			// Any exception ends here, including a parse failure after a success reply, and shows
			// the network error toast.
			e.printStackTrace();
			if (sweetAlertDialog != null) {
				sweetAlertDialog.dismiss();
			}
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	@Background
	public void doUserGjjInfoDefault(long id) {
		String url = getBaseUrl() + DEFAULT_USER_URL;
		Map<String, String> params = getBaseParams();
		params.put("userGjjId", id + "");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("doUserGjjInfoDefault result=", result + "");
			if (sweetAlertDialog != null) {
				sweetAlertDialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>() {
					});

					appContext.setUserGjjInfos(userGjjInfos);

				}
				toastUtils.showToast("设置成功");
				initData();
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (sweetAlertDialog != null) {
				sweetAlertDialog.dismiss();
			}
			toastUtils.showToast("访问服务异常,请检查网络");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event finishes the activity, so holding the key does not repeat
		// it. The method returns false every time, which reports the key as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
