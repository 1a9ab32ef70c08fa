/*
 * Lets the user start a report query, or go to the answer screen with the second button, after the
 * server confirms the default user's credit-center login. Each button shows a progress dialog and
 * calls checkPbcLogin with type 0 or 1. That method posts to checkLogin in the background, then
 * toActivityByResult routes on the UI thread: success goes to the report or answer screen by type,
 * a login timeout goes to the captcha login screen, and anything else shows the server message.
 * The default user is read from appContext at init and reread whenever a started activity returns,
 * and its status may then move the user on.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 查询申请
 */
@EActivity(R.layout.activity_pbc_report_apply)
public class PbcReportApplyAcitvity extends BaseActivity {

	/**
	 * Default report entry from appContext. If it is null, getId() throws inside checkPbcLogin and
	 * the catch shows the network toast.
	 */
	private UserPbcInfo userPbcInfo;
	@ViewById
	Button reportAppliySubmit;
	@ViewById
	TextView pbcChoseUser;
	@ViewById
	ImageButton pbcHeaderBack;
	@ViewById
	Button reportAppliyFail;
	/**
	 * Shared by both buttons; each tap replaces it with a new dialog, which the background call
	 * dismisses.
	 */
	private SweetAlertDialog dialog;
	@Bean
	ToastUtils toastUtils;

	@Override
	@AfterViews
	public void init() {
		super.init();
		pbcChoseUser.setVisibility(View.VISIBLE);
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		addEvent();
	}

	private void addEvent() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pbcChoseUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doActivity(PbcChoseUserActivity_.class, false);
			}
		});
		reportAppliySubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new SweetAlertDialog(PbcReportApplyAcitvity.this,
						SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("检查登录中...");
				dialog.show();
				// Type 0 routes to PbcReportSuccessActvity on success; type 1 routes to
				// PbcAnswerActivity.
				checkPbcLogin(0);
			}
		});
		reportAppliyFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog = new SweetAlertDialog(PbcReportApplyAcitvity.this,
						SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("检查登录中...");
				dialog.show();
				checkPbcLogin(1);
			}
		});
	}

	@Background
	public void checkPbcLogin(int type) {
		try {
			String url = getBaseUrl() + "/pbc/login/checkLogin";
			Map<String, String> paras = getBaseParams();
			paras.put("userPbcInfoId", userPbcInfo.getId() + "");
			String jsonString = HttpUtils.doPost(url, paras, super.cookie);
			Log.i("checkPbcLogin", jsonString + "");
			// Checking isFinishing avoids dismissing a dialog whose window is already being torn
			// down.
			if (dialog != null && !isFinishing()) {
				dialog.dismiss();
			}
			// The raw reply, or null, is passed through; this method inspects it on the UI thread.
			toActivityByResult(jsonString, type);
		} catch (Exception e) {
			if (dialog != null && !isFinishing()) {
				dialog.dismiss();
			}
			Log.i("checkPbcLogin=", e.getMessage() + "");
			toastUtils.showToast("网络异常,请重试即可");
		}
	}

	@UiThread
	public void toActivityByResult(String jsonString, int type) {
		if (JSONUtils.isSuccess(jsonString)) {
			if (type == 0) {
				doActivity(PbcReportSuccessActvity_.class);
			} else {
				doActivity(PbcAnswerActivity_.class);
			}
		} else {
			// An expired credit-center session sends the user to PbcImageActivity to log in again
			// with a captcha.
			if (JSONUtils.pbcLoginTimeout(jsonString)) { // 登录超时
				toastUtils.showToast("请输入验证码登录征信中心", true);
				doActivity(PbcImageActivity_.class, false);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(jsonString));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is reread on every return from a started activity, whatever its request or result
		// code, so the status checks below see the current default.
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		Log.i("onActivityResult userPbcInfo", userPbcInfo+"");
		if (userPbcInfo != null) {
			// Statuses in BEFORE_ANSWER go to the login screen, and ISHASREPORT or EXPIRE go to
			// the report screen. Any other status keeps the user here.
			if (PbcInfoStatus.BEFORE_ANSWER.contains(userPbcInfo.getStatus())) {
				doActivity(PbcLoginActivity_.class);
			} else if (userPbcInfo.getStatus() != PbcInfoStatus.ANSWER
					&& (userPbcInfo.getStatus() == PbcInfoStatus.ISHASREPORT || userPbcInfo.getStatus() == PbcInfoStatus.EXPIRE)) {
				doActivity(PbcReportSuccessActvity_.class);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back closes the screen; returning false leaves the event unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
