/*
 * Second registration step. It takes the userPbcInfoId passed from the first step, lets the user
 * request an SMS code for a mobile number, then submits the login name, password, mobile, code,
 * tcId and userPbcInfoId to registerSecondStep. Requesting a code starts a 60-second countdown on
 * timeHandler; resetMobileCodeButton stops it on failure, and onDestroy stops it too. The tcId
 * from a successful code request is stored in a field that register later reads, so it is null
 * until a request succeeds. On success the returned report info replaces the cached data in
 * appContext and the login screen opens. Both back paths ask for confirmation.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.RSAUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.Validator;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pbc_register_second)
public class PbcRegisterSecondActivity extends BaseActivity {

	@ViewById
	Button registerButton;
	@ViewById
	EditText userNameText;
	@ViewById
	Button mobileCodebutton;
	@ViewById
	EditText passwordText;
	@ViewById
	EditText mobileText;
	@ViewById
	EditText mobileCode;
	@ViewById
	TextView loginTextView;
	@ViewById
	ImageButton pbcHeaderBack;
	@Bean
	ToastUtils toastUtils;
	/**
	 * Seconds left in the countdown. It is reset to 60 at each start and decremented once per tick
	 * on the UI thread.
	 */
	private int overTime = 60;
	/**
	 * Created on the main thread with the activity, so its runnables run on the UI thread. Every
	 * countdown tick goes through it, so removeCallbacksAndMessages(null) stops the countdown.
	 */
	private Handler timeHandler = new Handler();
	/**
	 * Ticket from getAcvitaveCode. It is overwritten by each successful code request and sent
	 * unchanged with the registration.
	 */
	private String tcId;
	private Long userPbcInfoId;

	SweetAlertDialog dialog;

	@Override
	@AfterViews
	public void init() {
		super.init();
		// This is null if the extra is missing; the later string concatenation then sends the text
		// "null" as userPbcId.
		userPbcInfoId = (Long) getIntent().getSerializableExtra("userPbcInfoId");
		addEvent();
	}

	private void addEvent() {
		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				doActivity(PbcLoginActivity_.class);
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				register();
			}
		});
		mobileCodebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile number must be non-empty and pass Validator.isMobile before any
				// request or countdown starts.
				String mobile = mobileText.getEditableText().toString().trim();
				if (StringUtils.isEmpty(mobile)) {
					Toast.makeText(PbcRegisterSecondActivity.this, "请填写手机号",
							Toast.LENGTH_SHORT).show();
				} else if (!Validator.isMobile(mobile)) {
					Toast.makeText(PbcRegisterSecondActivity.this, "手机号格式不正确",
							Toast.LENGTH_SHORT).show();
				} else {
					getPbcMobileCode(mobile);
				}
			}
		});
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage();
			}
		});
	}

	/**
	 * 提示信息
	 */
	protected void showMessage() {
		// Confirm ("继续注册") only closes the dialog. Cancel ("放弃") closes it and finishes the
		// activity, abandoning registration.
		SweetAlertDialog dialog = new SweetAlertDialog(PbcRegisterSecondActivity.this,
				SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		dialog.setTitleText("确定要放弃注册吗?").setCancelText("放弃")
				.setConfirmText("继续注册").showCancelButton(true);
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				finish();
			}
		});
		if (!isFinishing())
			dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown cannot touch the button after the activity is
		// destroyed.
		timeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the same confirmation as the header back button instead of closing
		// directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			showMessage();
		}
		return false;
	}

	/**
	 * Network work runs off the UI thread; the two UI methods it calls are posted back to the UI
	 * thread.
	 */
	@Background
	public void getPbcMobileCode(String mobile) {
		try {
			// The countdown starts before the request so the button is disabled while the call is
			// made. On failure, resetMobileCodeButton stops it and makes the button clickable again.
			updateMobileCodebutton();
			String url = getBaseUrl() + "/pbc/register/getAcvitaveCode";
			Map<String, String> bizParams = getBaseParams();
			bizParams.put("mobileTel", mobile);
			String jsonString = HttpUtils.doPost(url, bizParams, super.cookie);
			if (JSONUtils.isSuccess(jsonString)) {
				tcId = JSONUtils.getData(jsonString).get("tcId").getAsString();
			} else {
				resetMobileCodeButton();
				toastUtils.showToast(JSONUtils.getMessage(jsonString));
			}

		} catch (Exception e) {
			resetMobileCodeButton();
			toastUtils.showToast("网络异常,请重试");
		}
	}

	@UiThread
	public void resetMobileCodeButton() {
		// The pending tick is cleared first; otherwise it would overwrite the restored label with
		// the next "N 秒".
		timeHandler.removeCallbacksAndMessages(null);
		mobileCodebutton.setClickable(true);
		mobileCodebutton.setText(R.string.pbc_regist_mobile_code_button);
	}

	@UiThread
	public void updateMobileCodebutton() {
		// Trace: the first tick at 0 ms turns 60 into 59 and shows "59 秒". Ticks repeat every 1000
		// ms until "0 秒" at about 59 s. The tick at about 60 s sees 0, restores the label and
		// clickability, and posts nothing further.
		overTime = 60;
		// The button stays unclickable until the countdown ends or is reset, which blocks repeated
		// code requests.
		mobileCodebutton.setClickable(false);
		Runnable timeRunnable = new Runnable() {
			@Override
			public void run() {
				if (overTime <= 0) {
					mobileCodebutton.setClickable(true);
					mobileCodebutton
							.setText(R.string.pbc_regist_mobile_code_button);
				} else {
					overTime--;
					mobileCodebutton.setText(overTime + " 秒");
					timeHandler.postDelayed(this, 1000);
				}
			}

		};
		// A zero delay makes the first tick run at once, so the label changes without waiting a
		// second.
		timeHandler.postDelayed(timeRunnable, 0);
	}

	/**
	 * Each field is checked in order, and only the first failing check is reported. The mobile
	 * number gets both an empty check and a format check.
	 */
	private void register() {
		String username = userNameText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		String mobile = mobileText.getText().toString().trim();
		String code = mobileCode.getText().toString().trim();
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, "登录名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Validator.isMobile(mobile)) {
			Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(code)) {
			Toast.makeText(this, "动态码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("吼吼,强加密注册中...");
			if (!isFinishing())
				dialog.show();
			register(username, password, mobile, code);
		}
	}

	@Background
	public void register(String username, String password, String mobile,
			String code) {
		try {
			String url = getBaseUrl() + "/pbc/register/registerSecondStep";
			Map<String, String> params = getBaseParams();
			AppIndex appIndex = appContext.getAppIndex();
			// Only the login name and password are encrypted; the mobile number, SMS code and tcId
			// go as entered.
			if ("1".equals(appIndex.getIsPass())) {
				username = RSAUtils.encrypt(username, appIndex.getPublicKey());
				password = RSAUtils.encrypt(password, appIndex.getPublicKey());
			}
			params.put("loginName", username);
			params.put("password", password);
			params.put("mobileTel", mobile);
			params.put("verifyCode", code);
			params.put("tcId", tcId);
			params.put("userPbcId", userPbcInfoId + "");
			String result = HttpUtils.doPost(url, params, super.cookie);
			// The dialog is dismissed before the result is examined, so both the success and the
			// error branches leave it closed.
			dialog.dismiss();
			if (JSONUtils.isSuccess(result)) {
				toastUtils.showToast("注册成功请登录~");
				// 读取新的报告信息到缓存中
				UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils.getData(result)
						.get("userPbcInfo").toString(), UserPbcInfo.class);
				appContext.setDefaultUserPbcInfo(userPbcInfo);
				// If the reply has no userPbcInfos, the cached list is cleared to null rather than
				// left holding older entries.
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(JSONUtils
							.getData(result).get("userPbcInfos").toString(),
							new TypeToken<List<UserPbcInfo>>() {
							});
					appContext.setUserPbcInfos(userPbcInfos);
				} else {
					appContext.setUserPbcInfos(null);
				}
				doActivity(PbcLoginActivity_.class);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			// Any exception lands here, including JSON parsing failures after a successful
			// request.
			dialog.dismiss();
			toastUtils.showToast("请求超时，请重试即可.");
		}
	}
}
