/*
 * Lets the user enter an image verification code and then refreshes the stored account data. init
 * fetches the code image's path in the background, and setValidateCode loads that image into the
 * image button's background; tapping the button fetches a fresh one. The submit button or the
 * Enter key passes the trimmed code to reload, which shows a progress dialog and runs reloadData
 * in the background. On success the returned default account and account list are stored in
 * appContext and the screen closes. Any touch that no view consumes also closes the screen.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 公积金图片验证码界面
 * 
 */
@EActivity(R.layout.show_gjj_image_code)
public class GjjImageActivity extends BaseActivity {
	/**
	 * Both paths are appended to getBaseUrl() for POST requests.
	 */
	private static final String LOGIN_IMAGE_URL = "/gjj/loginImage";
	private static final String RELOAD_GJJ_INFO = "/gjj/reload";

	@Bean
	ToastUtils toastUtils;

	/**
	 * Created in reload; reloadData dismisses it on success, on a failed response and on an
	 * exception.
	 */
	SweetAlertDialog dialog;

	@ViewById
	EditText search;
	@ViewById
	ImageButton gjjValidateCode;
	@ViewById
	Button submit;

	UserGjjInfo userGjjInfo;

	@Override
	@AfterViews
	public void init() {
		super.init();
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Both requests read this account: its area code for the image, its id for the refresh.
		userGjjInfo = appContext.getDefaultUserGjjInfo();
		getGjjImageCode();
		gjjValidateCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a loading drawable until the new image replaces it.
				gjjValidateCode.setBackgroundResource(R.drawable.image_loading);
				getGjjImageCode();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchStr = search.getEditableText().toString().trim();

				if (StringUtils.isEmpty(searchStr)) {
					toastUtils.showToast("请填写验证码");
				} else {
					reload(searchStr);
				}
			}
		});
	}

	@Background
	public void getGjjImageCode() {

		String url = getBaseUrl() + LOGIN_IMAGE_URL;

		Map<String, String> params = super.getBaseParams();

		params.put("area", userGjjInfo.getAreaCode());

		try {
			String result = HttpUtils.doPost(url, params, cookie);
			if (JSONUtils.isSuccess(result)) {
				// The server returns a path, which is prefixed with the base URL to form the image
				// URL.
				String codePath = JSONUtils.getData(result)
						.get("randomCodePath").getAsString();
				setValidateCode(getBaseUrl() + codePath);
			} else {
				toastUtils.showToast(JSONUtils.getMessage(result), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.showToast("网络异常,请重新刷新验证码", true);
		}
	}

	@UiThread
	public void setValidateCode(String url) {
		// The image loads asynchronously, and the background is replaced only on successful
		// completion; on failure the previous drawable stays.
		ImageLoader.getInstance().loadImage(url,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						gjjValidateCode
								.setBackgroundDrawable(new BitmapDrawable(
										getResources(), loadedImage));
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by any view reach this method and close the screen, so tapping
		// outside the controls dismisses it.
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 回车键按下时提交验证码
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same check as the submit button; the ACTION_DOWN test makes one press submit once,
			// and the event is still passed on.
			String searchStr = search.getEditableText().toString().trim();

			if (StringUtils.isEmpty(searchStr)) {
				toastUtils.showToast("请填写验证码");
			} else {
				reload(searchStr);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@UiThread
	public void reload(String code) {
		// 5: 加载进度对话框
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText("RSA加密更新余额中...");
		if (!isFinishing()) {
			dialog.show();
		}
		// reloadData is a background method, so the dialog is already showing when the request
		// starts.
		reloadData(code);
	}

	@Background
	public void reloadData(String code) {

		String url = getBaseUrl() + RELOAD_GJJ_INFO;

		Map<String, String> params = super.getBaseParams();

		params.put("code", code);

		try {
			// Reading the id inside the try means a null account ends in the network-error toast.
			params.put("userGjjId", userGjjInfo.getId() + "");
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("reloadData result=", result + "");
			if (JSONUtils.isSuccess(result)) {
				dialog.dismiss();
				// A missing entry clears the stored value rather than keeping the old one; the
				// same applies to the account list below.
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils
							.getData(result).get("userGjjInfo").toString(),
							UserGjjInfo.class));
				} else {
					appContext.setDefaultUserGjjInfo(null);
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils
							.getData(result).get("userGjjInfos").toString(),
							new TypeToken<List<UserGjjInfo>>() {
							});
					appContext.setUserGjjInfos(userGjjInfos);
				} else {
					appContext.setUserGjjInfos(null);
				}
				toastUtils.showToast("更新余额成功");
				// Closes only after both stored values have been updated.
				finish();
			} else {
				dialog.dismiss();
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			toastUtils.showToast("更新异常,请检查网络");
		}
	}

}
