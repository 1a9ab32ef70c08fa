/*
 * Lets the user pick the region of a housing-fund account and hands the choice back to the caller.
 * init shows the cached region list from the app context when it has entries. Otherwise it opens a
 * progress dialog and runs initData in the background, which posts to the areas endpoint, caches
 * the parsed list and passes it to showData on the UI thread. Tapping a row built by showData puts
 * its region into the result intent under "area", sets result code 5 and finishes.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.gjj.domain.UserGjjArea;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gjj_show_area) public class GjjChoseAreaActivity extends BaseActivity {
	@ViewById
	TextView gjjMainHeader;
	@ViewById
	TextView otherHeader;
	@ViewById
	ImageButton gjjHeaderBack;
	@ViewById
	LinearLayout areaLayout;
	@Bean
	ToastUtils toastUtils;
	SweetAlertDialog dialog;

	@AfterViews public void init() {
		super.init();
		gjjMainHeader.setText("选择公积金所在地区");
		// An empty cached list counts as missing, so the regions are fetched again.
		if (appContext.getGjjCitys() != null && appContext.getGjjCitys().size() > 0) {
			showData(appContext.getGjjCitys());
		} else {
			// The dialog must exist before initData runs, because initData dismisses it on both
			// the success and the failure path; only this branch creates it.
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("吼吼,正在获取支持的地区...");
			if (!isFinishing()) dialog.show();
			initData();
		}
		addEvents();
	}

	private void addEvents() {
		gjjHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on a background thread; showData is marked for the UI thread, so calling it from here
	 * is allowed.
	 */
	@Background public void initData() {
		String url = super.getBaseUrl() + "/gjj/areas";
		try {
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (!isFinishing()) dialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				// A successful reply without "areas" closes the dialog and leaves the screen
				// empty, with no toast.
				if (JSONUtils.getData(result).get("areas") != null) {
					List<UserGjjArea> areas = JSONUtils.fromJson(JSONUtils.getData(result).get("areas").toString(), new TypeToken<List<UserGjjArea>>() {
					});
					// Cached so that the next opening of this screen skips the request.
					appContext.setGjjCitys(areas);
					showData(areas);
				}
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			if (!isFinishing()) dialog.dismiss();
			// Any failure, network or parsing, gets the same retry toast.
			toastUtils.showToast("网络异常,请重试");
		}

	}

	@UiThread public void showData(List<UserGjjArea> areas) {
		if (areas != null) {
			for (final UserGjjArea userGjjArea : areas) {
				LinearLayout userGjjLayout = new LinearLayout(this);
				userGjjLayout.setOrientation(LinearLayout.VERTICAL);
				userGjjLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				userGjjLayout.setBackgroundResource(R.drawable.linearlayout_touch);
				View view = new View(this);
				// A full-width line, 1 pixel high and grey, above each region name separates the
				// rows.
				LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				view.setBackgroundColor(Color.parseColor("#E0E0E0"));
				view.setLayoutParams(viewLayout);
				TextView userText = new TextView(this);
				userText.setText(userGjjArea.getName());
				userText.setPadding(50, 15, 20, 15);
				userText.setTextSize(16);
				TextPaint tp = userText.getPaint();
				tp.setFakeBoldText(true); // 字体加粗
				userGjjLayout.addView(view);
				userGjjLayout.addView(userText);
				areaLayout.addView(userGjjLayout);
				userGjjLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reuses the intent that started this activity as the result, so the
						// caller gets its own extras back plus "area".
						Intent intent = getIntent();
						intent.putExtra("area", userGjjArea);
						setResult(5, intent);
						finish();
					}
				});
			}
		}

	}

	/**
	 * Back closes the screen only on the first press; repeats and other keys return false.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
