/*
 * Shows the social-insurance data-parsing agreement text fetched from the server. init shows a
 * progress dialog and starts loadAgreement in the background; success hands the text to
 * updateContext on the UI thread, and failure goes to loadFailShow, whose retry button calls
 * loadAgreement again. The sweetAlertDialog field is shared by these steps and is replaced by
 * loadFailShow.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shebao_login_agreement)
public class SheBaoLoginAgreementActivity extends BaseActivity {

	// 加载用户协议
	private static final String LOGIN_AGREEMENT_URL = "/shebao/loadAgreement";

	// 内容
	@ViewById
	TextView pbcAgreementContext;
	// 头布局
	@ViewById
	TextView shebaoMainHeader;
	@ViewById
	ImageButton shebaoHeaderBack;

	/**
	 * Holds either the progress dialog or, after a failure, the retry dialog.
	 */
	private SweetAlertDialog sweetAlertDialog;

	/**
	 * 初始化
	 */
	@Override
	@AfterViews
	public void init() {
		super.init();
		// 注入事件
		addEvent();

		shebaoMainHeader.setText("社保数据解析协议");

		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("正在努力加载中......");

		if (!isFinishing()) {
			sweetAlertDialog.show();
		}

		// Called after the dialog is shown, so it stays visible during the request.
		loadAgreement();
	}

	@Background
	public void loadAgreement() {
		try {
			String url = super.getBaseUrl() + LOGIN_AGREEMENT_URL;
			String result = HttpUtils.doPost(url, super.getBaseParams(),cookie);
			Log.i("loadAgreement result=", result + "");
			// Dismissed before checking the result, so it closes on both success and server error;
			// on an exception loadFailShow closes it.
			sweetAlertDialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				// A success without an agreement key leaves the content empty and shows no
				// message.
				if (JSONUtils.getData(result).get("agreement") != null) {
					String agreement = JSONUtils.getData(result).get("agreement").getAsString();
					updateContext(agreement);
				}
			} else {
				loadFailShow(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailShow("网络异常,请重试~");
		}
	}

	@UiThread
	public void updateContext(String agreement) {
		// "|" in the server text marks a line break.
		pbcAgreementContext.setText(agreement.replace("|", "\n"));
	}

	@UiThread
	public void loadFailShow(String message) {
		sweetAlertDialog.dismiss();
		// Replaces the progress dialog with one offering to give up, which finishes the screen, or
		// to try again.
		sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		sweetAlertDialog.setTitleText(message);
		sweetAlertDialog.setCancelText("放弃");
		sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				finish();
			}
		});
		sweetAlertDialog.setConfirmText("再试一次");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				// A retry reruns the request without showing a new progress dialog.
				loadAgreement();
			}
		});
		if (!isFinishing()) {
			sweetAlertDialog.show();
		}
	}

	/**
	 * 注入事件
	 */
	private void addEvent() {
		// 头布局返回
		shebaoHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 closes the screen; the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
