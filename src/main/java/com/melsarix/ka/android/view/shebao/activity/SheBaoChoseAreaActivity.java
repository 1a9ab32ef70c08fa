/*
 * A screen that lists the insurance areas and returns the tapped one with result code 5. The list
 * comes from the app context's cache when that cache is non-empty. Otherwise a progress dialog is
 * shown and initData fetches the list on a background thread, stores it in the cache, and hands it
 * to showData on the UI thread. Because of the cache, later visits skip the network.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoArea;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 选择地区
 * 
 * 
 */
@EActivity(R.layout.activity_shebao_show_area)
public class SheBaoChoseAreaActivity extends BaseActivity {

	@ViewById
	LinearLayout areaLayout;

	@Bean
	ToastUtils toastUtils;

	@ViewById
	TextView otherHeader;

	/**
	 * Created only on the fetch path in init. initData dismisses it, so initData depends on init
	 * having created it first.
	 */
	SweetAlertDialog dialog;

	@ViewById
	TextView shebaoMainHeader;

	@ViewById
	ImageButton shebaoHeaderBack;

	@AfterViews
	public void init() {
		super.init();
		shebaoMainHeader.setText("选择社保所在地区");
		// A null or empty cache both lead to a fetch. An empty list from the server therefore
		// never counts as cached.
		if (appContext.getSheBaoCitys() != null
				&& appContext.getSheBaoCitys().size() > 0) {
			showData(appContext.getSheBaoCitys());
		} else {
			// 5: progress dialog type
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("吼吼,正在获取支持的地区...");
			// Showing a dialog on a window that is finishing can fail, so the dialog is shown only
			// while this activity is live.
			if(!isFinishing()){
				dialog.show();
			}
			initData();
		}
		addEvents();
	}

	private void addEvents() {
		shebaoHeaderBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Background
	public void initData() {
		String url = this.getBaseUrl() + "/shebao/areas";
		try {
			String result = HttpUtils.doPost(url, getBaseParams(), cookie);
			Log.i("url = ", result + "");
			// The dialog is dismissed before the response is checked, so it closes on both success
			// and failure.
			if(!isFinishing()){
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				// A success response without "areas" leaves the screen empty and the cache
				// unchanged.
				if (JSONUtils.getData(result).get("areas") != null) {
					List<UserSheBaoArea> userSheBaoAreas = JSONUtils
							.fromJson(
									JSONUtils.getData(result).get("areas")
											.toString(),
									new TypeToken<List<UserSheBaoArea>>() {
									});
					// Stored before showing, so reopening this screen takes the cached path in
					// init.
					appContext.setSheBaoCitys(userSheBaoAreas);
					showData(userSheBaoAreas);
				}
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			if(!isFinishing()){
				dialog.dismiss();
			}
			toastUtils.showToast("网络异常,请重试");
		}
	}

	/**
	 * Builds views, so it must run on the main thread. Each call appends rows and never clears
	 * areaLayout first.
	 */
	@UiThread
	public void showData(List<UserSheBaoArea> areas) {
		if (areas == null) {
			return;
		}
		for (final UserSheBaoArea userSheBaoArea : areas) {
			LinearLayout userLayout = new LinearLayout(this);
			userLayout.setOrientation(LinearLayout.VERTICAL);
			userLayout.setBackgroundColor(Color.parseColor("#ffffff"));

			View view = new View(this);
			LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setBackgroundColor(Color.parseColor("#E0E0E0"));
			view.setLayoutParams(viewLayout);

			TextView userText = new TextView(this);
			userText.setText(userSheBaoArea.getName());
			// The padding values are pixels, while setTextSize(16) is in sp, the default unit.
			userText.setPadding(50, 15, 20, 15);
			userText.setTextSize(16);
			TextPaint tp = userText.getPaint();
			tp.setFakeBoldText(true);

			userLayout.addView(view);

			userLayout.addView(userText);

			areaLayout.addView(userLayout);

			userLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					// This putExtra overload compiles only because UserSheBaoArea is Serializable
					// or Parcelable. The caller reads the extra under "area" after checking for
					// result code 5.
					intent.putExtra("area", userSheBaoArea);
					setResult(5, intent);
					finish();
				}
			});
		}
	}
	
	/**
	 * Same back-key handling as the type picker: the first back press finishes, and other keys are
	 * not passed to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        return false;
    }

}
