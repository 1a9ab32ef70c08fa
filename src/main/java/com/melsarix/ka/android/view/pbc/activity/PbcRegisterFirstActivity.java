/*
 * First step of a two-step registration. It collects a Chinese name, an ID card number and an
 * image captcha, checks them locally, and posts them to registerFirstStep; the name and ID are
 * RSA-encrypted when the app index flag isPass is "1". On success it opens
 * PbcRegisterSecondActivity with the returned userPbcInfoId. The captcha image is fetched in the
 * background on init, when the image is tapped, and after any failed submission, then loaded into
 * the image button on the UI thread. The dialog field is created on the UI thread before the
 * background submission that later dismisses it.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the PbcRegisterFirstActivity_ subclass that injects the views and
 * runs init; screens start that generated class.
 */
@EActivity(R.layout.activity_pbc_register_first)
public class PbcRegisterFirstActivity extends BaseActivity {

	@ViewById
	Button registerButton;
	@ViewById
	EditText pbcTextValidateCode;
	@ViewById
	ImageButton pbcValidateCode;
	@ViewById
	EditText userNameText, cardNumberText;
	@ViewById
	TextView loginTextView;
	@ViewById
	ImageButton pbcHeaderBack;
	@Bean
	ToastUtils toastUtils;

	/**
	 * Progress dialog created by register() just before the background overload starts; that
	 * overload dismisses it when the submission fails.
	 */
	SweetAlertDialog dialog;

	@Override
	@AfterViews
	public void init() {
		super.init();
		userNameText.setFocusable(true);
		userNameText.requestFocus();
		getPbcImageCode();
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
		pbcValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pbcValidateCode.setBackgroundResource(R.drawable.image_loading);
				getPbcImageCode();
			}
		});
		pbcHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The checks run in order (name, ID card, captcha), and only the first failing one shows a
	 * toast. The dialog is shown and the background call made only when all of them pass.
	 */
	private void register() {
		String username = userNameText.getText().toString().trim();
		String cardNo = cardNumberText.getText().toString().trim();
		String code = pbcTextValidateCode.getText().toString().trim();
		if (!Validator.isChinese(username)) {
			Toast.makeText(this, "请填写中文姓名", Toast.LENGTH_SHORT).show();
		} else if (!Validator.isIDCard(cardNo)) {
			Toast.makeText(this, "请填写正确的身份证号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("吼吼,RSA三重强加密注册中...");
			// Showing a dialog on a finishing activity would fail because its window is going
			// away.
			if (!isFinishing())
				dialog.show();
			register(username, cardNo, code);
		}

	}

	/**
	 * Runs off the UI thread because HttpUtils.doPost blocks. Any exception, including a missing
	 * userPbcInfoId in the reply, lands in the catch.
	 */
	@Background
	public void register(String username, String cardNo, String code) {
		try {
			String url = getBaseUrl() + "/pbc/register/registerFirstStep";
			Map<String, String> params = getBaseParams();
			AppIndex appIndex = appContext.getAppIndex();
			// Only the name and certNo are encrypted; the captcha code is always sent as typed.
			if ("1".equals(appIndex.getIsPass())) {
				username = RSAUtils.encrypt(username, appIndex.getPublicKey());
				cardNo = RSAUtils.encrypt(cardNo, appIndex.getPublicKey());
			}
			params.put("name", username);
			params.put("certNo", cardNo);
			params.put("code", code);
			String result = HttpUtils.doPost(url, params, super.cookie);
			if (JSONUtils.isSuccess(result)) {
				Log.i("register", "result==" + result);
				// The id is boxed as a Long, which the second step reads back with
				// getSerializableExtra and casts to Long.
				Long userPbcInfoId = JSONUtils.getData(result).get("userPbcInfoId")
						.getAsLong();
				Map<String, Object> activityParams = new HashMap<String, Object>();
				activityParams.put("userPbcInfoId", userPbcInfoId);
				toastUtils.showToast("身份验证通过,请填写注册信息");
				doActivity(PbcRegisterSecondActivity_.class, activityParams);
			} else {
				dialog.dismiss();
				// A fresh captcha is requested so the user retries against a new image.
				getPbcImageCode();
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			dialog.dismiss();
			getPbcImageCode();
			toastUtils.showToast("服务异常,请稍后重试");
		}
	}

	@Background
	public void getPbcImageCode() {
		// Adds a timestamp as an extra query parameter so each request URL is distinct.
		String url = super.buildUlr("/pbc/login/loginImage") + "&time="
				+ System.currentTimeMillis();
		String jsonString = HttpUtils.doGet(url, cookie);
		// On a failed reply nothing is shown, and the button keeps whatever background it had,
		// possibly the loading drawable.
		if (JSONUtils.isSuccess(jsonString)) {
			String imageUrl = JSONUtils.getData(jsonString).get("randomCodePath")
					.getAsString();
			// randomCodePath is joined to the base URL, so it is read as a path on the same
			// server.
			setValidateCode(getBaseUrl() + imageUrl);
		}
	}

	@UiThread
	public void setValidateCode(String url) {
		// The timestamp gives each load a new URI, so the loader cannot return an image cached
		// under an earlier key.
		ImageLoader.getInstance().loadImage(
				url + "?time=" + System.currentTimeMillis(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						pbcValidateCode.setBackgroundDrawable(new BitmapDrawable(
								getResources(), loadedImage));
					}
				});
	}

	/**
	 * A first press of Back, not a repeat, closes the screen. Returning false leaves the event
	 * unconsumed for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;

	}
}
