/*
 * Shows a full-screen captcha image for the stored default credit-report account and sends the
 * typed code to log that account in again. On start, init reads the default UserPbcInfo from
 * appContext and calls getPbcImageCode. That method fetches the image path in the background and
 * passes the full URL to setValidateCode on the UI thread, which loads the bitmap into the image
 * button. The submit button and the Enter key both call reload, which shows a progress dialog and
 * then runs reloadData in the background. On success reloadData replaces the global account and
 * list, then closes the screen.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
 * 个人征信重新刷新验证码图片的窗口
 */
@EActivity(R.layout.show_pbc_image_code)
public class PbcImageActivity extends BaseActivity{
	
	@ViewById
	ImageButton gjjValidateCode;
	
	@ViewById
	EditText search;
	
	@ViewById
	Button submit;
	
	@Bean
	ToastUtils toastUtils;
	
	/**
	 * 个人征信信息
	 */
	UserPbcInfo userPbcInfo;
	
	/**
	 * 加载等待Dialog
	 */
	SweetAlertDialog dialog;
	
	/**
	 * Both paths are appended to getBaseUrl(); the image endpoint returns a relative image path,
	 * which is prefixed with the base URL again before loading.
	 */
	private static final String LOGIN_IMAGE_URL = "/pbc/login/loginImage";
	private static final String RELOAD_PBC_INFO = "/pbc/login/reload";
	
	@Override
	@AfterViews
	public void init() {
		super.init();
		//铺满全屏
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Read once here, and both the image request and reloadData send its id, so a later change
		// in appContext is not seen by this screen.
		userPbcInfo = appContext.getDefaultUserPbcInfo();
		getPbcImageCode();
		gjjValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading drawable stays until setValidateCode replaces the background with
				// the new bitmap.
				gjjValidateCode.setBackgroundResource(R.drawable.image_loading);
				getPbcImageCode();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchStr = search.getEditableText().toString().trim();
				// The input is trimmed first, so a code made only of spaces counts as empty and
				// nothing is sent.
				if (StringUtils.isEmpty(searchStr)) {
					toastUtils.showToast("请填写验证码");
				}else {
					reload(searchStr);
				}
			}
		});
	}
	
	@Background
	public void getPbcImageCode() {
		//获取图片方法
		String url =getBaseUrl()+LOGIN_IMAGE_URL;
		Map<String, String> params = super.getBaseParams();
		// With no default account, no request is made and no message is shown.
		if (userPbcInfo!=null) {
			params.put("userPbcInfoId", userPbcInfo.getId()+"");
			try {
				String result = HttpUtils.doPost(url, params,cookie);
				if (JSONUtils.isSuccess(result)) {
					String codePath = JSONUtils.getData(result).get("randomCodePath").getAsString();
					setValidateCode(getBaseUrl()+codePath);
				}else {
					toastUtils.showToast(JSONUtils.getMessage(result),true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Tapping the captcha runs this method again, so that tap is the retry path after
				// a network failure.
				toastUtils.showToast("网络异常,请点击验证码重新刷新",true);
			}
		}
	}
	
	@UiThread 
	public void setValidateCode(String url) {
		// ImageLoader loads asynchronously; the listener sets the bitmap as the button background
		// once decoding finishes.
		ImageLoader.getInstance().loadImage(url,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,
            		Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                gjjValidateCode.setBackgroundDrawable(new BitmapDrawable(getResources(),loadedImage));
            }
		});
	}
	
	//点击屏幕外部，finsh掉当前activity
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself closes it, and returning true marks the touch
		// as handled.
		finish();
		return true;
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes; repeats from holding the key are
		// ignored, and false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
		}
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An Enter press runs the same empty check as the submit button, and the event still goes
		// on to super so the focused view receives it.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
			String searchStr = search.getEditableText().toString().trim();
			if (StringUtils.isEmpty(searchStr)) {
				toastUtils.showToast("请填写验证码");
			}else {
				reload(searchStr);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@UiThread
	public void reload(String code){
		// A new dialog is made on each call and kept in the field so that reloadData can dismiss
		// it.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText("RSA加密登录中...");
		if (!isFinishing()) {
			dialog.show();
		}
		// This is a @Background method, so the request runs off the UI thread after the dialog is
		// shown.
		reloadData(code);
	}
	
	@Background
	public void reloadData(String code){
		String url =getBaseUrl()+RELOAD_PBC_INFO;
		Map<String, String> params = super.getBaseParams();
		params.put("code", code);
		try {
			// This is inside the try, so a null userPbcInfo ends in the catch branch and its
			// network toast.
			params.put("userPbcInfoId",userPbcInfo.getId()+"");
			String result = HttpUtils.doPost(url, params,cookie);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and server error.
			if (!isFinishing()) {
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {//更新个人征信信息,放入全局变量中
				// A missing field clears the global value to null instead of keeping the old one;
				// the list below follows the same rule.
				if (JSONUtils.getData(result).get("userPbcInfo")!=null) {
					appContext.setDefaultUserPbcInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class));
				}else {
					appContext.setDefaultUserPbcInfo(null);
				}
				if (JSONUtils.getData(result).get("userPbcInfos")!=null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>(){});
					appContext.setUserPbcInfos(userPbcInfos);
				}else {
					appContext.setUserPbcInfos(null);
				}
				toastUtils.showToast("登录成功");
				// Only a successful reload closes the screen; on a server error the user stays and
				// can type another code.
				finish();
			}else {
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!isFinishing()) {
				dialog.dismiss();
			}
			toastUtils.showToast("更新异常,请检查网络");
		}
	}
}
