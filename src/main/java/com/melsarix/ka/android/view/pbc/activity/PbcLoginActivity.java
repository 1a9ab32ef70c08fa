/*
 * Logs a user into the personal credit service and routes to the next screen according to the
 * account status the server returns. init shows the account chooser link, fills the fields from
 * the global default account, starts the captcha fetch and wires the listeners. loginButton
 * validates the input and shows a progress dialog, then calls login in the background. login
 * encrypts the name and password when the app index asks for it, posts them with the code, and
 * stores the returned account and list in appContext. A failed login refreshes the captcha and
 * increments loginNumber. onActivityResult rereads the global account when a child screen returns.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.NetUtils;
import com.melsarix.ka.android.util.RSAUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 个人征信登录
 */
@EActivity(R.layout.activity_pbc_login)
public class PbcLoginActivity extends BaseActivity{
	@ViewById
	EditText userNameText;
	
	@ViewById
	ImageButton loginNameClear;
	
	@ViewById
	EditText passwordText;
	
	@ViewById
	Button loginButton;
	
	@ViewById
	TextView registerTextView;
	
	@ViewById
	ImageButton pbcValidateCode;
	
	@ViewById
	EditText pbcTextValidateCode;
	
	@ViewById
	ImageButton pbcHeaderBack;
	
	@ViewById
	CheckBox pbcLoginAgreementCheckbox;
	
	@ViewById
	TextView pbcLoginAgreement;
	
	@ViewById
	TextView pbcChoseUser;
	
	@Bean
	ToastUtils toastUtils;
	
	SweetAlertDialog dialog;

	private UserPbcInfo userPbcInfo;
	
	/**
	 * Counts failures the server reported in this activity instance; it starts at 0 and is never
	 * reset.
	 */
	private int loginNumber=0;
	
	@Override
	@AfterViews
	public void init() {
		super.init();
		pbcChoseUser.setVisibility(View.VISIBLE);
		initData();
		// The captcha fetch runs in the background, so addEvent runs right away without waiting
		// for the image.
		getPbcImageCode();//加载验证码
		addEvent();//添加点击事件
	}
	
	/** 
	 * 从全局获取用户个人征信信息，并展示在输入框中
	 */
	private void initData() {
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		// With no default account, the fields keep whatever they already hold.
		if (userPbcInfo!=null) {
			userNameText.setText(userPbcInfo.getLoginname());
			passwordText.setText(userPbcInfo.getPassword());
		}
	}

	/** 
	 * 给页面的各个点击事件添加监听
	 */
	private void addEvent() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginButton();
			}
		});
		
		pbcValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The loading drawable shows until setValidateCode replaces it with the new
				// bitmap.
				pbcValidateCode.setBackgroundResource(R.drawable.image_loading);
				getPbcImageCode();
			}
		});
		
		registerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doActivity(PbcRegisterFirstActivity_.class);
			}
		});
		
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		pbcLoginAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doActivity(PbcLoginAgreementActivity_.class,false);
			}
		});
		
		pbcChoseUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doActivity(PbcChoseUserActivity_.class,false);
			}
		});
	}

	/** 
	 * 登录并请求服务器的点击事件
	 */
	private void loginButton() {
		String userName = userNameText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		String code = pbcTextValidateCode.getText().toString().trim();
		// The checks run in this order and only the first failing one shows its toast; the network
		// check comes last, after the field checks.
		if (!pbcLoginAgreementCheckbox.isChecked()) {
			toastUtils.showToast("请同意数据解析协议");
		}else if (StringUtils.isEmpty(userName)) {
			toastUtils.showToast("账号不能为空");
		} else if (StringUtils.isEmpty(password)) {
			toastUtils.showToast("密码不能为空");
		} else if (StringUtils.isEmpty(code)) {
			toastUtils.showToast("验证码不能为空");
		} else if(!NetUtils.isConnected(getApplicationContext())){
			toastUtils.showToast("网络未连接，请检查~");
		}else {
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("吼吼,RSA三重加密登陆中...");
			// The dialog is shown on the UI thread before login is started, and login dismisses it
			// on every path.
			if (!isFinishing()) {
				dialog.show();
			}
			login(userName,password,code);
		}
	}
	
	@Background
	public void login(String userName,String password,String code) {
		try {
			String url =getBaseUrl()+"/pbc/login/loginPbc";
			Map<String, String> params = super.getBaseParams();
			AppIndex appIndex = appContext.getAppIndex();
			// Encryption happens only when isPass is exactly the string "1"; it uses the app index
			// public key, and the code is always sent unencrypted.
			if ("1".equals(appIndex.getIsPass())) {//isPass为1时对账号和密码进行RSA加密
				userName = RSAUtils.encrypt(userName, appIndex.getPublicKey());
				password = RSAUtils.encrypt(password, appIndex.getPublicKey());
			}
			params.put("loginName", userName);
			params.put("password", password);
			params.put("code", code);
			String result = HttpUtils.doPost(url, params,cookie);
			if (JSONUtils.isSuccess(result)) {
				// A success response without userPbcInfo throws here and ends in the catch toast.
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class);
				//登录成功后存入全局
				appContext.setDefaultUserPbcInfo(userPbcInfo);
				if (JSONUtils.getData(result).get("userPbcInfos")!=null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>(){});
					appContext.setUserPbcInfos(userPbcInfos);
				}else {
					appContext.setUserPbcInfos(null);
				}
				dialog.dismiss();
				toastUtils.showToast("登录成功");
				// LOGIN opens the answer screen, ANSWER opens report apply, and ISHASREPORT or
				// EXPIRE opens report success; any other status opens this login screen again.
				if (userPbcInfo.getStatus() == PbcInfoStatus.LOGIN) {
					doActivity(PbcAnswerActivity_.class);
				}else if (userPbcInfo.getStatus() == PbcInfoStatus.ANSWER) {
					doActivity(PbcReportApplyAcitvity_.class);
				}else if (userPbcInfo.getStatus() == PbcInfoStatus.ISHASREPORT||userPbcInfo.getStatus()==PbcInfoStatus.EXPIRE) {
					doActivity(PbcReportSuccessActvity_.class);
				}else {
					doActivity(PbcLoginActivity_.class);
				}
			}else {
				dialog.dismiss();
				//第三次及以后登录失败且提示密码错误时，提示重新注册
				if (loginNumber >= 2 && JSONUtils.getMessage(result).contains("密码")) {
					toastUtils.showToast("密码错误,请重新注册即可!");
				}else {
					toastUtils.showToast(JSONUtils.getMessage(result));
				}
				// A fresh captcha is fetched after each reported failure so the next attempt has a
				// new image to read.
				getPbcImageCode();
				loginNumber++;
			}
		} catch (Exception e) {
			// Any exception, including a parsing error, shows the timeout message; the captcha is
			// not refreshed and loginNumber is unchanged.
			dialog.dismiss();
			toastUtils.showToast("请求超时，请重试即可.");
		}
	}
	
	@Background
	public void getPbcImageCode() {
		// The current time is appended so every request URL is different.
		String url =super.buildUlr("/pbc/login/loginImage")+"&time="+System.currentTimeMillis();
		String result = HttpUtils.doGet(url, cookie);
		// On a non-success result nothing is shown, and the button keeps its loading drawable.
		if (JSONUtils.isSuccess(result)) {
			String codePath = JSONUtils.getData(result).get("randomCodePath").getAsString();
			setValidateCode(getBaseUrl()+codePath);
		}
	}
	
	@UiThread 
	public void setValidateCode(String url) {
		// The timestamp makes each image URL unique, so ImageLoader does not hand back a bitmap
		// cached for an earlier captcha.
		ImageLoader.getInstance().loadImage(url+"?time="+System.currentTimeMillis(),new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,
            		Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                pbcValidateCode.setBackgroundDrawable(new BitmapDrawable(getResources(),loadedImage));
            }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从全局变量中获取PBC信息
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		if (userPbcInfo!=null) {
			// Statuses before answering refill the form, ANSWER opens report apply, and any other
			// status opens report success; a null account leaves the screen as it is.
			if (PbcInfoStatus.BEFORE_ANSWER.contains(userPbcInfo.getStatus())) {
				initData();
			}else if (appContext.getDefaultUserPbcInfo().getStatus()==PbcInfoStatus.ANSWER) {
				doActivity(PbcReportApplyAcitvity_.class);
			}else {
				doActivity(PbcReportSuccessActvity_.class);
			}
		}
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
