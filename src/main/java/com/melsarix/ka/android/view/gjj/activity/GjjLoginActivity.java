/*
 * Builds the housing-fund login form for one city at run time from field descriptions sent by the
 * server, then posts the values the user enters. init picks a default area, or the cached area
 * whose name matches the app's current city, and initData starts initAreaLoginData in the
 * background to fill loginParams. createParams then builds one row per field on the UI thread.
 * loginButton and refImageCode read those rows back by child position, so the row structure built
 * in createParams and the order of loginParams must stay in step. Choosing another city returns
 * through onActivityResult, which rebuilds the whole form.
 */
package com.melsarix.ka.android.view.gjj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.melsarix.ka.android.view.gjj.domain.UserGjjArea;
import com.melsarix.ka.android.view.gjj.domain.UserGjjAreaLoginParams;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.domain.AppIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gjj_login)
public class GjjLoginActivity extends BaseActivity {

	private static final String LOGIN_IMAGE_URL = "/gjj/loginImage";
	private static final String LOGIN_URL = "/gjj/login";
	
	@ViewById
	ImageButton gjjHeaderBack;
	@ViewById
	TextView gjjMainHeader;
	@ViewById
	LinearLayout loginLayout,mainLayout;
	@ViewById
	Button loginButton;
	@ViewById
	CheckBox gjjLoginAgreementCheckbox;
	@ViewById
	TextView gjjLoginAgreement,otherHeader,register,showLoginMsg;
	
	@Bean
	ToastUtils toastUtils;
	SweetAlertDialog dialog;
	/**
	 * Intent extra; when it is non-empty, a successful login adds an account and closes this
	 * screen instead of opening the main screen.
	 */
	private String fromAddUser;
	
	private UserGjjArea userGjjArea;
	/**
	 * Field descriptions in server order; their index i matches the i-th row in loginLayout, and
	 * the value is null while a city is loading.
	 */
	List<UserGjjAreaLoginParams> loginParams;
	/**
	 * Set during createParams when any field asks for it, and it decides whether the register link
	 * is shown.
	 */
	boolean isRegister = false;
	@Override
	@AfterViews
	public void init() {
		super.init();
		// 初始化数据
		userGjjArea = new UserGjjArea();
		// Fallback area that is kept when no cached city matches appContext.getCity().
		userGjjArea.setName("北京");
		userGjjArea
				.setLoginMsg("1.初始密码为身份证后四位加00."
						+ "|2.首次网上登录请以联名卡卡号登录."
						+ "|3.如未领取联名卡,可直接去银行告诉工作人员办理公积金联名卡即可.|4.忘记密码,可拨打12329,选择人工服务重置密码即可.");
		fromAddUser = (String) getIntent().getSerializableExtra("fromAddUser");

		// Uses the first cached area whose name equals the current city and replaces the
		// fallback's name and tips with it.
		if (appContext.getGjjCitys() != null && appContext.getGjjCitys().size() > 0) {
			for (int i = 0; i < appContext.getGjjCitys().size(); i++) {
				if (appContext.getGjjCitys().get(i).getName().equals(appContext.getCity())) {
					userGjjArea = appContext.getGjjCitys().get(i);
					break;
				}
			}
		}
		//加载效果
		initData();
		otherHeader.setVisibility(View.VISIBLE);
		otherHeader.setText("切换城市");
		addEvent();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText("努力初始化"+userGjjArea.getName()+"数据中...");
		if(!isFinishing()) dialog.show();
		// Resets per-city state before the reload; without this, a register link from the previous
		// city would stay visible.
		loginParams = null;
		isRegister = false;
		gjjMainHeader.setText(userGjjArea.getName()+"公积金");
		if(!StringUtils.isEmpty(userGjjArea.getLoginMsg())){
			// The server sends the tips as one string with "|" between items, and each "|" becomes
			// a new line.
			showLoginMsg.setText("提示:\n"+userGjjArea.getLoginMsg().replace("|", "\n"));
			showLoginMsg.setVisibility(View.VISIBLE);
		}else{
			showLoginMsg.setVisibility(View.GONE);
		}
		initAreaLoginData();
	}

	@Background
	public void initAreaLoginData() {
		String url = super.getBaseUrl() + "/gjj/readyLogin";
		Map<String, String> params = super.getBaseParams();
		params.put("area", userGjjArea.getName());
		try {
			
			// Runs on a background thread (AndroidAnnotations), so the network call does not block
			// the UI; createParams is posted back to the UI thread.
			String result = HttpUtils.doPost(url, params, cookie);
			Log.i("initAreaLoginData result=", result + "");
			if (JSONUtils.isSuccess(result)) {
				loginParams = JSONUtils.fromJson(JSONUtils.getData(result).get("params").toString(),
						new TypeToken<List<UserGjjAreaLoginParams>>() {});
				createParams();
			} else {
				dialog.dismiss();
				toastUtils.showToast(JSONUtils.getMessage(result), true);
			}
		} catch (Exception e) {
			dialog.dismiss();
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后再试");
		}
	}

	@UiThread
	public void createParams() {
		// Clears the old rows so that switching city does not append a second form.
		loginLayout.removeAllViews();
		for (int i = 0; i < loginParams.size(); i++) {
			final UserGjjAreaLoginParams params = loginParams.get(i);
			// 主布局
			LinearLayout lineLayout = new LinearLayout(this);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lineParams.setMargins(0, 10, 0, 0);
			lineLayout.setLayoutParams(lineParams);
			lineLayout.setGravity(Gravity.LEFT);
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineLayout.setPadding(10, 10, 10, 10);
			
			// 左侧TextView
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(params.getShowText().replace("|", "\n"));
			// 中间布局
			LinearLayout input = new LinearLayout(this);
			// Zero width with weight 1 lets the input take the space the label leaves, shared with
			// the captcha column when there is one.
			input.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			input.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			input.setOrientation(LinearLayout.HORIZONTAL);
			// 输入框
			final EditText editText = new EditText(this);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			editText.setTextSize(14);
			editText.setHint(params.getHint());
			editText.setBackgroundDrawable(null);
			if(params.isPassword()){
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Only the first field requests focus, so focus starts at the top of the form.
			if(i==0){
				editText.setFocusable(true);
				editText.requestFocus();
			}
			// Hidden view that carries the server-side parameter name; loginButton reads it as the
			// POST key for this field's value.
			TextView goneView = new TextView(this);
			goneView.setText(params.getSubmitName());
			goneView.setVisibility(View.GONE);
			input.addView(editText);
			input.addView(goneView);
			// 添加进主布局
			lineLayout.addView(textView);
			lineLayout.addView(input);
			
			if(params.isShowRegister()){
				
				isRegister = true;
			}
			Log.i("params ==", params+"");
			// Captcha rows get a third child, and refImageCode finds them by a child count of 3.
			if(params.isCodeType()){
				// 如果是验证码
				LinearLayout codeLayout = new LinearLayout(this);
				LinearLayout.LayoutParams codeLayoutParas = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
				codeLayoutParas.gravity = Gravity.RIGHT;
				codeLayout.setLayoutParams(codeLayoutParas);
				codeLayout.setOrientation(LinearLayout.VERTICAL);
				codeLayout.setGravity(Gravity.CENTER_VERTICAL);
				ImageButton imageCode = new ImageButton(this);
				// Fixed size in pixels (180 by 60) for the captcha image.
				LinearLayout.LayoutParams imageCodeLayout = new LinearLayout.LayoutParams(180,60);
				imageCodeLayout.gravity = Gravity.RIGHT;
				imageCode.setScaleType(ScaleType.CENTER_INSIDE);
				imageCode.setLayoutParams(imageCodeLayout);
				imageCode.setBackgroundResource(R.drawable.image_loading);
				TextView codeRef = new TextView(this);
				LinearLayout.LayoutParams codeRefLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				codeRefLayout.gravity = Gravity.RIGHT;
				codeRef.setLayoutParams(codeRefLayout);
				codeRef.setText("点击图片可刷新");
				codeRef.setTextColor(Color.parseColor("#019AFF"));
				codeRef.setTextSize(12);
				codeRef.setGravity(Gravity.RIGHT);
				codeLayout.addView(imageCode);
				codeLayout.addView(codeRef);
				// Tapping the image shows the loading placeholder again and fetches a new code;
				// the paired field is cleared once the new image URL arrives.
				imageCode.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.image_loading);
						getGjjImageCode((ImageButton)v, editText);
					}
				});
				// Fetches the first captcha as soon as the row is built.
				getGjjImageCode(imageCode, editText);
				lineLayout.addView(codeLayout);
				
				codeLayout.setBackgroundResource(R.drawable.linearlayout_touch);
				
			}
			
			// 分割线
			View view = new View(this);
			LinearLayout.LayoutParams lineCc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(lineCc);
			view.setBackgroundColor(Color.parseColor("#cccccc"));
			
			loginLayout.addView(lineLayout);
			loginLayout.addView(view);
			
		}
		if(isRegister){
			register.setVisibility(View.VISIBLE);
		}else{
			register.setVisibility(View.GONE);
		}
		
		// Closes the progress dialog opened in initData, only if it is still showing and the
		// activity is alive.
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
		
		// The form stays hidden while a city switch is loading, until the rows are built.
		mainLayout.setVisibility(View.VISIBLE);
		
	}

	private void addEvent() {
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginButton();
			}

		});

		gjjHeaderBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		gjjLoginAgreement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doActivity(GjjLoginAgreementActivity_.class, false);
			}
		});

		otherHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doActivity(GjjChoseAreaActivity_.class, false);
			}
		});
	}

	/**
	 * Checks agreement consent, collects one value per row, checks connectivity and only then
	 * shows progress and starts login.
	 */
	private void loginButton() {
		if (gjjLoginAgreementCheckbox.isChecked()) {
			List<LinearLayout> layouts = new ArrayList<LinearLayout>();
			for(int i=0;i<loginLayout.getChildCount();i++){
				LinearLayout linearLayout;
				try {
					// Separators are plain Views, so this cast throws for them and they are
					// skipped; with 3 fields, children 0, 2 and 4 are kept, matching loginParams
					// 0, 1 and 2.
					linearLayout = (LinearLayout)loginLayout.getChildAt(i);
				} catch (Exception e) {
					continue;
				}
				layouts.add(linearLayout);
			}
			Map<String,String> postParams = super.getBaseParams();
			for(int i=0;i<layouts.size();i++){
				LinearLayout linearLayout = layouts.get(i);
				TextView textView = (TextView)linearLayout.getChildAt(0);
				String descString = textView.getText().toString();
				EditText editText = (EditText)((LinearLayout)linearLayout.getChildAt(1)).getChildAt(0);
				String value = editText.getText().toString();
				// Stops at the first empty field and names it by its label text.
				if(StringUtils.isEmpty(value)){
					toastUtils.showToast(descString+"不能为空");
					return;
				}
				TextView  submitView = (TextView) ((LinearLayout)linearLayout.getChildAt(1)).getChildAt(1);
				AppIndex appIndex = appContext.getAppIndex();
				// The public key and the encryption switch come from AppIndex, so a missing
				// AppIndex aborts the login.
				if(appIndex==null){
					toastUtils.showToast("未获取到初始化参数,请重启应用",true);
					return;
				}
				// A value is RSA-encrypted only when its field is marked for encoding and the app
				// index flag is "1"; otherwise it is sent as typed.
				if(loginParams.get(i).isEncode() && "1".equals(appIndex.getIsPass())){
					value = RSAUtils.encrypt(value, appIndex.getPublicKey());
				}
				postParams.put(submitView.getText().toString(), value);
			}
			if (!NetUtils.isConnected(getApplicationContext())) {
				toastUtils.showToast("网络未连接，请检查~");
				return;
			}
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setTitleText("RSA三重加密登录并获取数据中,预计需要5-10秒,请稍等...");
			if(!isFinishing()) dialog.show();
			login(postParams);
		} else {
			toastUtils.showToast("请同意数据解析协议");
		}
	}

	@Background
	public void login(Map<String,String> postParams) {
		try {
			String url = super.getBaseUrl()+LOGIN_URL;
			// 当前城市
			postParams.put("area", userGjjArea.getName());
			String result = HttpUtils.doPost(url, postParams, cookie);
			Log.i("result==", result+"");
			if (JSONUtils.isSuccess(result)) {
				dialog.dismiss();
				// Stores the default account and the account list in appContext only when each key
				// is present in the response data.
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result)
							.get("userGjjInfo").toString(), UserGjjInfo.class));
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result)
							.get("userGjjInfos").toString(),
							new TypeToken<List<UserGjjInfo>>() {});
					appContext.setUserGjjInfos(userGjjInfos);
				}
				// In add-account mode the screen just closes; otherwise the server message, or a
				// default text, is shown and the main screen opens with from=login.
				if (!StringUtils.isEmpty(fromAddUser)) {
					toastUtils.showToast("添加账户成功");
					finish();
				} else {
					if (!StringUtils.isEmpty(JSONUtils.getMessage(result))) {
						toastUtils.showToast(JSONUtils.getMessage(result));
					} else {
						toastUtils.showToast("登录成功,后台正在努力解析明细...");
					}
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("from", "login");
					doActivity(GjjMainActivity_.class,params);
				}
			}else{
				dialog.dismiss();
				toastUtils.showToast(JSONUtils.getMessage(result),true);
				// A failed login loads a new captcha, and the code field is cleared with it, so
				// the next attempt starts with a fresh code.
				refImageCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			refImageCode();
			dialog.dismiss();
			toastUtils.showToast("请求超时，请重试即可.");
		}
	}
	
	private void refImageCode(){
		// The outer loop only checks whether any field is a captcha; the first row with three
		// children is then refreshed, and the method returns.
		for(UserGjjAreaLoginParams params:loginParams){
			if(params.isCodeType()){
				// 如果是验证码
				for(int i=0;i<loginLayout.getChildCount();i++){
					try {
						// Casting a separator throws here; the exception is caught and the loop
						// goes on to the next child.
						LinearLayout lineLayout = (LinearLayout)loginLayout.getChildAt(i);
						if(lineLayout.getChildCount()==3){
							ImageButton imageCode = (ImageButton) ((LinearLayout)lineLayout.getChildAt(2)).getChildAt(0);
							EditText editText = (EditText) ((LinearLayout)lineLayout.getChildAt(1)).getChildAt(0);
							getGjjImageCode(imageCode, editText);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 carries the chosen area; the form reloads only when the area's name
		// differs from the current one.
		if(resultCode==5){
			if(data.getSerializableExtra("area") !=null){
				UserGjjArea choseUserGjjArea = (UserGjjArea) data.getSerializableExtra("area");
				if(userGjjArea==null || !choseUserGjjArea.getName().equals(userGjjArea.getName())){
					userGjjArea = choseUserGjjArea;
					initData();
					// Hides the old form while the new city's fields load; createParams shows it
					// again.
					mainLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Background
	public void getGjjImageCode(ImageButton imageCode,EditText editText){

		String url = super.getBaseUrl()+LOGIN_IMAGE_URL;
		Map<String,String> params = super.getBaseParams();
		params.put("area", userGjjArea.getName()+"");
		try {
			String result = HttpUtils.doPost(url, params, cookie);
			if(JSONUtils.isSuccess(result)){
				// The server returns a relative image path, which is prefixed with the base URL
				// before loading.
				String codePath = JSONUtils.getData(result).get("randomCodePath").getAsString();
				setValidateCode(super.getBaseUrl()+codePath, imageCode, editText);
			}
		} catch (Exception e) {
			// On failure the button keeps its loading placeholder and no message is shown.
			e.printStackTrace();
		}
	}
	
	@UiThread
	public void setValidateCode(String url,final ImageButton imageCode,final EditText editText){
		// Clears the paired code field so that a code typed for the old image is not submitted
		// with the new one.
		editText.setText("");
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Set as the background because the loading placeholder was also set as the
				// background; the image source is never used.
				imageCode.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes on the first back press and ignores repeated key events while the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
