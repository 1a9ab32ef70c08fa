/*
 * Shows the credit data agreement text, which is fetched from the server. init wires the two close
 * buttons, shows a progress dialog and calls loadAgreement in the background. On success the text
 * goes to updateContext on the UI thread. A server error or exception goes to loadFailShow, which
 * offers a give-up button that closes the screen and a retry button that calls loadAgreement
 * again.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

/**
 * 个人征信协议
 */
@EActivity(R.layout.activity_pbc_login_agreement)
public class PbcLoginAgreementActivity extends BaseActivity{
	
	@ViewById
	ImageButton pbcHeaderBack;
	
	@ViewById
	Button returnButton;
	
	@ViewById
	TextView pbcAgreementContext;
	
	/**
	 * Holds whichever dialog is current; loadFailShow replaces it, so on a retry the dismiss in
	 * loadAgreement closes the error dialog and no progress dialog is shown.
	 */
	private SweetAlertDialog sweetAlertDialog;
	
	@Override
	@AfterViews
	public void init() {
		super.init();
		addEvent();
		sweetAlertDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("正在努力加载中......");
		if (!isFinishing()) {
			sweetAlertDialog.show();
		}
		loadAgreement();
	}
	
	@Background
	public void loadAgreement() {
		try {
			String url =getBaseUrl()+"/pbc/login/loadAgreement";
			String result = HttpUtils.doPost(url, super.getBaseParams(),cookie);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and server error.
			if (!isFinishing()) {
				sweetAlertDialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				String agreement = JSONUtils.getData(result).get("agreement").getAsString();
				updateContext(agreement);
			}else {
				loadFailShow(JSONUtils.getMessage(result));
			}
		}catch (Exception e) {
			loadFailShow("网络异常,请重试~");
		}
	}
	
	@UiThread 
	public void updateContext(String agreement) {
		// Each "|" in the server text becomes a line break, so "a|b" shows as two lines.
		pbcAgreementContext.setText(agreement.replace("|", "\n"));
	}
	
	/** 
	 * 加载失败的消息提示框，并附带重试
	 */
	@UiThread 
	public void loadFailShow(String message) {
		// A new dialog is built for each failure, and the earlier one is no longer referenced by
		// the field.
		sweetAlertDialog = new SweetAlertDialog(this,SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		sweetAlertDialog.setTitleText(message);
		sweetAlertDialog.setCancelText("放弃");
		sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				finish();
			}
		});
		sweetAlertDialog.setConfirmText("再试一次");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// This runs the request again in the background while the error dialog is still
				// showing.
				loadAgreement();
			}
		});
		if (!isFinishing()) {
			sweetAlertDialog.show();
		}
	}

	private void addEvent() {
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes; false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
		}
		return false;
	}
}
