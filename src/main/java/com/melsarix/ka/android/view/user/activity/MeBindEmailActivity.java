/*
 * Lets the user bind an email or change it, with the account password as confirmation. init fills
 * in the current email and labels the button from the email status; a click checks that both
 * fields are non-empty, shows a progress dialog and calls bindEmail, which runs off the UI thread
 * and posts the request. The dialog field is created in the click handler before bindEmail runs,
 * and every exit path of bindEmail dismisses it. A successful first-time send replaces the
 * app-wide UserInfo and returns to the profile data page, which the back button and header back
 * also open.
 */
package com.melsarix.ka.android.view.user.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.RSAUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_bind_email)
public class MeBindEmailActivity extends BaseActivity {

	private static final String BIND_EMAIL_URL = "/user/bindEmail";
	@ViewById
	LinearLayout meHeaderBack;
	/*
	 * 个人信息
	 */
	@ViewById
	EditText myEmail, myPassword;
	@ViewById
	Button bindButton;
	SweetAlertDialog dialog;
	@Bean
	ToastUtils toastUtils;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsarix.ka.android.base.activity.BaseActivity#init()
	 */
	@Override
	@AfterViews
	public void init() {
		super.init();
		UserInfo userInfo = appContext.getUserInfo();
		// For UN_BIND and BIND the current email is filled in and focus moves to the password
		// field; for any other status the form starts empty with the layout's button text.
		if (userInfo.getEmailStatus() == UserInfo.EmailStatus.UN_BIND) {
			bindButton.setText("重新发送绑定信息");
			myEmail.setText(userInfo.getEmail());
			myPassword.requestFocus();
		} else if (userInfo.getEmailStatus() == UserInfo.EmailStatus.BIND) {
			myEmail.setText(userInfo.getEmail());
			bindButton.setText("修改邮箱");
			myPassword.requestFocus();
		}
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = myEmail.getEditableText().toString().trim();
				String password = myPassword.getEditableText().toString().trim();
				if (StringUtils.isEmpty(email)) {
					Toast.makeText(getApplication(), "请输入邮箱", Toast.LENGTH_LONG).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(getApplication(), "请输入密码", Toast.LENGTH_LONG).show();
				} else {
					// 5: 进度对话框
					dialog = new SweetAlertDialog(MeBindEmailActivity.this, SweetAlertDialog.PROGRESS_TYPE);
					dialog.setTitleText("RSA三重加密提交中...");
					if (!MeBindEmailActivity.this.isFinishing()) {
						dialog.show();
					}
					// Runs on a background thread because of @Background, so the click returns at
					// once while the dialog is showing.
					bindEmail(email, password);
				}
			}
		});

		meHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doActivity(MeDataActivity_.class);
			}
		});
	}

	@Background
	public void bindEmail(String email, String password) {
		String url = super.getBaseUrl() + BIND_EMAIL_URL;
		Map<String, String> params = super.getBaseParams();
		UserInfo userInfo = appContext.getUserInfo();
		// 本次的邮箱号跟用户的邮箱号一致说明用户想绑定邮箱
		if (email.equals(appContext.getUserInfo().getEmail())) {
			if (userInfo.getEmailStatus() == UserInfo.EmailStatus.BIND) {
				toastUtils.showToast("你的邮箱已经绑定,请勿重新操作");
				// Returns before any request is made, so the dialog must be closed here.
				dialog.dismiss();
				return;
			}
			params.put("type", "1");
		} else {// 更改邮箱号的信息
			params.put("type", "0");
		}
		// 是否需要加密
		AppIndex appIndex = appContext.getAppIndex();
		// Only isPass "1" encrypts email and password with the server's public key; any other
		// value sends them as typed.
		if ("1".equals(appIndex.getIsPass())) {
			String publicKey = appIndex.getPublicKey();
			params.put("email", RSAUtils.encrypt(email, publicKey));
			params.put("password", RSAUtils.encrypt(password, publicKey));
		} else {// 不加密处理
			params.put("email", email);
			params.put("password", password);
		}
		String result;
		try {
			// Sends the session cookie with the request.
			result = HttpUtils.doPost(url, params, cookie);
			Log.i("result ==", result + "");
			if (!MeBindEmailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				// An empty message on success means the mail was sent, and the returned userInfo
				// replaces the app-wide one; a non-empty message is just shown. Both cases go back
				// to the profile data page.
				if (StringUtils.isEmpty(JSONUtils.getMessage(result))) {
					toastUtils.showToast("发送绑定邮件成功,请到邮箱中绑定");
					userInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("userInfo").toString(), UserInfo.class);
					appContext.setUserInfo(userInfo);
				} else {
					toastUtils.showToast(JSONUtils.getMessage(result));
				}
				doActivity(MeDataActivity_.class);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			// Network or parsing failures land here; the dialog is closed only while the activity
			// is alive, then a generic network error is shown.
			if (!MeBindEmailActivity.this.isFinishing()) {
				dialog.dismiss();
			}
			e.printStackTrace();
			toastUtils.showToast("更新异常,请检查网络");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the profile data page; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doActivity(MeDataActivity_.class);
		}
		return false;
	}
}
