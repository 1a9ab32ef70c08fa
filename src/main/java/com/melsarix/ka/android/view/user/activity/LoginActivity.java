/*
 * Logs the user in. It checks the entered name and password, shows a progress dialog, then sends
 * them in a background POST to the base URL plus /user/login, RSA-encrypted when the AppIndex asks
 * for it. On success it stores the returned cookie, user info and the optional gjj, shebao, pbc
 * and guaZi entries on appContext, then routes by the "from" extra. The dialog field is created on
 * the UI thread in loginButton and dismissed by the background login.
 */
package com.melsarix.ka.android.view.user.activity;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.NetUtils;
import com.melsarix.ka.android.util.RSAUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * @Description:登录
 * 
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Appended to getBaseUrl() to form the login endpoint.
	 */
	private static final String ACTION_URL = "/user/login";

	@ViewById
	EditText userNameText, passwordText;

	@ViewById
	Button loginButton;

	@ViewById
	ImageButton loginNameClear;

	@Bean
	ToastUtils toastUtils;

	SweetAlertDialog dialog;

	@Override
	@AfterViews
	public void init() {
		super.init();
		InputMethodManager imm = (InputMethodManager) userNameText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard when the screen opens.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginButton();

			}
		});
	}

	/**
	 * Both values are trimmed before they are checked and sent. An empty name is reported before
	 * an empty password, and the network check runs only when both are present.
	 */
	private void loginButton() {
		String userName = userNameText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			toastUtils.showToast("账号不能为空");
		} else if (StringUtils.isEmpty(password)) {
			toastUtils.showToast("密码不能为空");
		} else {
			if (NetUtils.isConnected(getApplicationContext())) {
				// Must be assigned before login is called, because the background method dismisses
				// this same dialog.
				dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
				dialog.setTitleText("吼吼,RSA加密登陆中...");
				if (!isFinishing()) {
					dialog.show();
				}
				// Annotated @Background, so this call returns at once and the UI stays responsive
				// while the request runs.
				login(userName, password);
			} else {
				toastUtils.showToast("网络未连接，请检查~");
			}
		}
	}

	@Background
	public void login(String userName, String password) {
		try {
			String url = super.getBaseUrl() + ACTION_URL;
			Map<String, String> params = super.getBaseParams();
			// Encrypts only when isPass is exactly "1". Any other value, null included, sends the
			// plain trimmed values.
			if("1".equals(appContext.getAppIndex().getIsPass())){
				userName = RSAUtils.encrypt(userName, appContext.getAppIndex().getPublicKey());
				password = RSAUtils.encrypt(password, appContext.getAppIndex().getPublicKey());
			}
			params.put("loginName", userName);
			params.put("password", password);
			params.put("deviceId",((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			// doPost gets a cookie holder to fill, which is then saved through setCookie whether
			// or not the login succeeded.
			MyCookie cookie = new MyCookie();
			String result = HttpUtils.doPost(url, params, cookie);
			super.setCookie(cookie);
			// The dialog is closed before the result is handled, so it also closes when the server
			// rejects the login.
			if (!isFinishing()) {
				dialog.dismiss();
			}
			// On failure the server's own message is shown and appContext is left as it was.
			if (JSONUtils.isSuccess(result)) {
				UserInfo userInfo = new Gson().fromJson(JSONUtils.getData(result).get("userInfo").toString(), UserInfo.class);
				appContext.setUserInfo(userInfo);
				// Each optional entry follows the same pattern: it is parsed and stored if
				// present, or stored as null if absent. The null keeps data from a previous login
				// from lingering on appContext.
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					UserGjjInfo userGjjInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class);
					appContext.setDefaultUserGjjInfo(userGjjInfo);
				} else {
					appContext.setDefaultUserGjjInfo(null);
				}

				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					// The anonymous TypeToken subclass keeps the List element type, so Gson builds
					// UserGjjInfo objects and not raw maps.
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(),new TypeToken<List<UserGjjInfo>>() {});
					appContext.setUserGjjInfos(userGjjInfos);
				} else {
					appContext.setUserGjjInfos(null);
				}

				if (JSONUtils.getData(result).get("userSheBaoInfo") != null) {
					UserSheBaoInfo userSheBaoInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(),UserSheBaoInfo.class);
					appContext.setDefaultUserSheBaoInfo(userSheBaoInfo);
				} else {
					appContext.setDefaultUserSheBaoInfo(null);
				}

				if (JSONUtils.getData(result).get("userSheBaoInfos") != null) {
					List<UserSheBaoInfo> userSheBaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(),new TypeToken<List<UserSheBaoInfo>>() {});
					appContext.setUserSheBaoInfos(userSheBaoInfos);
				} else {
					appContext.setUserSheBaoInfos(null);
				}

				if (JSONUtils.getData(result).get("userPbcInfo") != null) {
					UserPbcInfo userPbcInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(),UserPbcInfo.class);
					appContext.setDefaultUserPbcInfo(userPbcInfo);
				} else {
					appContext.setDefaultUserPbcInfo(null);
				}

				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(),new TypeToken<List<UserPbcInfo>>() {});
					appContext.setUserPbcInfos(userPbcInfos);
				} else {
					appContext.setUserPbcInfos(null);
				}

				if (JSONUtils.getData(result).get("guaZiInfo") != null) {
					GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(),GuaZiInfo.class);
					appContext.setGuaZiInfo(guaZiInfo);
				} else {
					appContext.setGuaZiInfo(null);
				}
				// Logins opened from "me" go on to MeActivity, from the splash ("load") on to the home
				// screen. Every other origin just closes this screen.
				String from = getIntent().getStringExtra("from");
				if("me".equals(from)){
					super.doActivity(MeActivity_.class);
				}else if("load".equals(from)){
					super.doActivity(MainActivity_.class);
				}else{
					finish();
				}
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			toastUtils.showToast("请求超时，请重试即可.");
			if(!isFinishing()){
				dialog.dismiss();
			}
		}
	}

	/**
	 * 清除用户名
	 */
	@Click
	public void loginNameClear() {
		userNameText.setText("");
	}

	@TextChange
	public void userNameText() {
		String userName = userNameText.getText().toString().trim();
		if (!StringUtils.isEmpty(userName)) {
			loginNameClear.setVisibility(View.VISIBLE);
		}
	}

	@Click
	public void registerTextView() {
		Map<String, Object> params = new HashMap<String, Object>();
		String from = getIntent().getStringExtra("from");
		params.put("from", from);
		super.doActivity(RegistActivity_.class, params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		String from = getIntent().getStringExtra("from");
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if ("load".equals(from)) {
				result = super.onKeyDown(keyCode, event);
			} else if ("me".equals(from)) {
				finish();
				overridePendingTransition(0, 0);
			} else {
				finish();
				overridePendingTransition(0, 0);
			}
		}
		return result;
	}
}
