/*
 * Shows the agreement text that the user must accept before logging in, fetched from the server.
 * init shows a progress dialog and starts loadAgreement on a background thread; on success the
 * text goes to updateContext on the UI thread. A failed response or an exception goes to
 * loadFailShow, which replaces the dialog with one offering to give up or retry. Retrying calls
 * loadAgreement again, which dismisses whichever dialog sweetAlertDialog refers to at that moment.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog.OnSweetClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gjj_login_agreement)
public class GjjLoginAgreementActivity extends BaseActivity {
	
	private static final String LOGIN_AGREEMENT_URL = "/gjj/loadAgreement";
	
	@ViewById
	TextView pbcAgreementContext;
	@ViewById
	ImageButton gjjHeaderBack;
	@ViewById
	TextView gjjMainHeader;
	/**
	 * Holds the progress dialog at first and the failure dialog after a failed load; loadAgreement
	 * and loadFailShow both dismiss whatever it currently refers to.
	 */
	private SweetAlertDialog sweetAlertDialog;
	@Override
	@AfterViews
	public void init(){
		super.init();
		addEvent();
		gjjMainHeader.setText("公积金数据解析协议");
		sweetAlertDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText("正在努力加载中......");
		if(!isFinishing()) sweetAlertDialog.show();
		loadAgreement();
	}
	@Background
	public void loadAgreement(){
		try {
			String url = super.getBaseUrl()+LOGIN_AGREEMENT_URL;
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			Log.i("loadAgreement result=", result+"");
			// Dismissed before the result is checked, so both the success and the failure paths
			// close it.
			sweetAlertDialog.dismiss();
			if(JSONUtils.isSuccess(result)){
				// If the response has no agreement key, the text view stays unchanged and no
				// message is shown.
				if(JSONUtils.getData(result).get("agreement")!=null){
					String agreement = JSONUtils.getData(result).get("agreement").getAsString();
					updateContext(agreement);
				}
			}else{
				loadFailShow(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFailShow("网络异常,请重试~");
		}
	}
	
	@UiThread
	public void updateContext(String agreement){
		// Uses the same "|" separator convention as the login tips, turned into new lines.
		pbcAgreementContext.setText(agreement.replace("|", "\n"));
	}
	@UiThread
	public void loadFailShow(String message){
		// Closes the current dialog before the field is reassigned; otherwise it would stay on
		// screen with no reference left to dismiss it.
		sweetAlertDialog.dismiss();
		sweetAlertDialog = new SweetAlertDialog(this,SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		sweetAlertDialog.setTitleText(message);
		sweetAlertDialog.setCancelText("放弃");
		sweetAlertDialog.setCancelClickListener(new OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				GjjLoginAgreementActivity.this.finish();
			}
		});
		sweetAlertDialog.setConfirmText("再试一次");
		sweetAlertDialog.setConfirmClickListener(new OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// Runs the request again in the background without a new progress dialog.
				loadAgreement();
			}
		});
		if(!isFinishing()) sweetAlertDialog.show();
	}
	
	private void addEvent(){
		gjjHeaderBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
		}
		return false;
	}
}
