/*
 * Builds a social-insurance login form at runtime from field descriptions the server returns for
 * the chosen area, then posts the filled-in values to log in. init picks a default area and swaps
 * in the app context's city entry whose name matches the current city. It then calls initData,
 * which shows a progress dialog and starts initAreaLoginData in the background; that method stores
 * the field list in loginParams and passes control to createParams on the UI thread. loginButton
 * reads values back out of the generated views by child position, so it depends on the exact view
 * tree that createParams builds. Captcha images are fetched in the background by
 * getSheBaoImageCode and applied on the UI thread by setValidateCode, and a city chosen in the
 * area picker comes back through onActivityResult and rebuilds the form.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoArea;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoAreaLoginParams;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shebao_login)
public class SheBaoLoginActivity extends BaseActivity {

	// 社保登录地址
	private static final String LOGIN_URL = "/shebao/login";
	// 登录图片
	private static final String LOGIN_IMAGE_URL = "/shebao/loginImage";
	// 从添加用户入口进入
	private String fromAddUser;
	// 用户选择的城市
	private UserSheBaoArea userSheBaoArea;

	// 登录表单集合
	List<UserSheBaoAreaLoginParams> loginParams;
	// 登录的布局
	@ViewById
	LinearLayout loginLayout;
	// 主布局
	@ViewById
	LinearLayout mainLayout;
	// 头
	@ViewById
	TextView shebaoMainHeader;
	/**
	 * Back button in the header; addEvent wires it to finish the activity.
	 */
	@ViewById
	ImageButton shebaoHeaderBack;
	@ViewById
	TextView otherHeader;
	// 登录提醒
	@ViewById
	TextView showLoginMsg;
	// 登录按钮
	@ViewById
	Button loginButton;
	// 提示
	SweetAlertDialog dialog;
	/**
	 * Register link, shown only when at least one field of the current form has isShowRegister
	 * set.
	 */
	@ViewById
	TextView register;
	@ViewById
	TextView shebaoLoginAgreement;
	/**
	 * loginButton refuses to build or send the request unless this box is checked.
	 */
	@ViewById
	CheckBox shebaoLoginAgreementCheckbox;

	@Bean
	ToastUtils toastUtils;

	/**
	 * 初始化
	 */
	@Override
	@AfterViews
	public void init() {

		super.init();

		// Default area, kept when the app context has no city list or no entry matches the current
		// city; its loginMsg feeds the hint text in initData.
		userSheBaoArea = new UserSheBaoArea();
		// 默认北京
		userSheBaoArea.setName("北京");
		userSheBaoArea.setLoginMsg("1.未注册过的用户，请到北京社保中心注册[http://www.bjrbj.gov.cn/csibiz/indinfo/login.jsp]");

		// 获取是否是从入口进入
		fromAddUser = (String) this.getIntent().getSerializableExtra("fromAddUser");

		// Linear scan where the first entry whose name equals appContext.getCity() wins, e.g. a
		// list [A, B] with current city B selects B and stops.
		if (appContext.getSheBaoCitys() != null && appContext.getSheBaoCitys().size() > 0) {
			for (int i = 0; i < appContext.getSheBaoCitys().size(); i++) {
				if (appContext.getSheBaoCitys().get(i).getName().equals(appContext.getCity())) {
					userSheBaoArea = appContext.getSheBaoCitys().get(i);
					break;
				}
			}
		}

		// Must run after the area is settled, because it titles the dialog and header and sends
		// the area name to the server.
		initData();

		otherHeader.setVisibility(View.VISIBLE);
		otherHeader.setText("切换城市");

		// 注入事件
		addEvent();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A new dialog on every call lets a city switch show the new area's name; the shared
		// dialog field is later dismissed by the background fetch or by createParams.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dialog.setTitleText("努力初始化" + userSheBaoArea.getName() + "数据中...");
		if (!isFinishing()) {
			dialog.show();
		}
		// Clearing the previous area's field list and register flag before the fetch keeps stale
		// state out; createParams sets isRegister again from the new fields.
		loginParams = null;
		isRegister = false;
		shebaoMainHeader.setText(userSheBaoArea.getName() + "社保");
		if (!StringUtils.isEmpty(userSheBaoArea.getLoginMsg())) {
			// Server text uses "|" as a line separator, e.g. "a|b" is shown as two lines under the
			// "提示:" prefix.
			showLoginMsg.setText("提示:\n" + userSheBaoArea.getLoginMsg().replace("|", "\n"));
			showLoginMsg.setVisibility(View.VISIBLE);
		} else {
			showLoginMsg.setVisibility(View.GONE);
		}
		initAreaLoginData();
	}

	/**
	 * 获取登录的表单数据
	 */
	@Background
	public void initAreaLoginData() {
		// Runs on a background thread; the area name tells the server which set of login fields to
		// return.
		String url = super.getBaseUrl() + "/shebao/readyLogin";
		Map<String, String> params = super.getBaseParams();
		params.put("area", userSheBaoArea.getName());
		try {
			String result = HttpUtils.doPost(url, params,cookie);

			Log.i("initAreaLoginData result=", result + "");

			if (JSONUtils.isSuccess(result)) {
				// Expects data.params to be a JSON array; the list order becomes the row order,
				// which loginButton later matches by index against loginParams.
				loginParams = JSONUtils.fromJson(JSONUtils.getData(result).get("params").toString(), new TypeToken<List<UserSheBaoAreaLoginParams>>() {
				});
				createParams();
			} else {
				// On failure the form is not built, so mainLayout keeps its previous visibility.
				dialog.dismiss();
				toastUtils.showToast(JSONUtils.getMessage(result), true);
			}
		} catch (Exception e) {
			dialog.dismiss();
			e.printStackTrace();
			toastUtils.showToast("网络异常,请稍后再试");
		}
	}

	/**
	 * 布局
	 */
	@UiThread
	public void createParams() {
		// Clears old rows so a rebuild after a city switch does not append to the previous form.
		loginLayout.removeAllViews();
		for (int i = 0; i < loginParams.size(); i++) {
			UserSheBaoAreaLoginParams params = loginParams.get(i);
			// 行
			LinearLayout lineLayout = new LinearLayout(this);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lineParams.setMargins(0, 10, 0, 0);
			lineLayout.setLayoutParams(lineParams);
			lineLayout.setGravity(Gravity.LEFT);
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			lineLayout.setPadding(10, 10, 10, 10);

			// text
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(textParams);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText(params.getShowText().replace("|", "\n"));

			// linear
			LinearLayout input = new LinearLayout(this);
			// Zero width with weight 1 makes the input take the width left after the label, shared
			// with the captcha column, which also has weight 1.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			input.setLayoutParams(linearParams);
			input.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			input.setOrientation(LinearLayout.HORIZONTAL);

			// edittext
			final EditText editText = new EditText(this);
			LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			editText.setLayoutParams(editTextParams);
			editText.setTextSize(14);
			editText.setHint(params.getHint());

			try {
				// Removes the default EditText background; any exception here is ignored and the
				// row is still built.
				editText.setBackgroundDrawable(null);
			} catch (Exception e) {
			}

			// 密码
			if (params.isPassword()) {
				// The password variation must be combined with the text class for the input to be
				// masked.
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}

			// 第一个设置焦点
			if (i == 0) {
				// Only the first row requests focus.
				editText.setFocusable(true);
				editText.requestFocus();
			}

			// Invisible holder for the POST key; loginButton reads its text as the parameter name
			// for this row's value.
			TextView goneView = new TextView(this);
			goneView.setText(params.getSubmitName());
			goneView.setVisibility(View.GONE);

			input.addView(editText);
			input.addView(goneView);
			lineLayout.addView(textView);
			lineLayout.addView(input);
			if (params.isShowRegister()) {
				// One flagged field is enough to show the register link for the whole form.
				isRegister = true;
			}
			Log.i("params ==",params + "");
			if (params.isCodeType()) { // 验证码

				LinearLayout codeLayout = new LinearLayout(this);
				LinearLayout.LayoutParams codeLayoutParas = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				codeLayoutParas.gravity = Gravity.RIGHT;
				codeLayout.setLayoutParams(codeLayoutParas);
				codeLayout.setOrientation(LinearLayout.VERTICAL);
				codeLayout.setGravity(Gravity.CENTER_VERTICAL);

				// 验证码图片
				ImageButton imageCode = new ImageButton(this);
				// Fixed 180 by 60 pixel image that keeps the captcha aspect through CENTER_INSIDE.
				LinearLayout.LayoutParams imageCodeLayout = new LinearLayout.LayoutParams(180, 60);
				imageCodeLayout.gravity = Gravity.RIGHT;
				imageCode.setLayoutParams(imageCodeLayout);
				imageCode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageCode.setBackgroundResource(R.drawable.image_loading);

				TextView codeRef = new TextView(this);
				LinearLayout.LayoutParams codeRefLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				codeRefLayout.gravity = Gravity.RIGHT;
				codeRef.setLayoutParams(codeRefLayout);
				codeRef.setText("点击图片可刷新");
				codeRef.setTextColor(Color.parseColor("#019AFF"));
				codeRef.setTextSize(12);
				codeRef.setGravity(Gravity.RIGHT);
				codeLayout.addView(imageCode);
				codeLayout.addView(codeRef);
				// Tapping the image resets it to the loading drawable and refetches, and
				// setValidateCode also clears the paired input.
				imageCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.image_loading);
						getSheBaoImageCode((ImageButton) v, editText);
					}
				});
				// Each captcha row fetches its first image as soon as it is built.
				getSheBaoImageCode(imageCode, editText);
				lineLayout.addView(codeLayout);
				codeLayout.setBackgroundResource(R.drawable.linearlayout_touch);

			}

			// One-pixel divider; it is a plain View, so loginButton's cast to LinearLayout fails
			// and it is skipped.
			View view = new View(this);
			LinearLayout.LayoutParams lineCc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			view.setLayoutParams(lineCc);
			view.setBackgroundColor(Color.parseColor("#cccccc"));

			loginLayout.addView(lineLayout);
			loginLayout.addView(view);

		}

		if (isRegister) {
			register.setVisibility(View.VISIBLE);
		} else {
			register.setVisibility(View.GONE);
		}

		// Skips dismissing when the dialog is already gone or the activity is finishing.
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}

		// Shows the form again after onActivityResult hid it for a city switch.
		mainLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * 注入事件
	 */
	private void addEvent() {
		// 登录按钮
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginButton();
			}
		});
		// 头布局返回
		shebaoHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 数据解析协议
		shebaoLoginAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doActivity(SheBaoLoginAgreementActivity_.class, false);
			}
		});

		// 切换城市
		otherHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doActivity(SheBaoChoseAreaActivity_.class, false);
			}
		});

	}

	/**
	 * 点击登录按钮
	 */
	private void loginButton() {
		if (shebaoLoginAgreementCheckbox.isChecked()) {
			List<LinearLayout> layouts = new ArrayList<LinearLayout>();

			// 分隔线不是 LinearLayout，转换失败时跳过
			for (int i = 0; i < loginLayout.getChildCount(); i++) {
				LinearLayout linearLayout = null;
				try {
					// Only row layouts are kept, so index i in layouts lines up with index i in
					// loginParams.
					linearLayout = (LinearLayout) loginLayout.getChildAt(i);
				} catch (Exception e) {
					continue;
				}
				layouts.add(linearLayout);
			}

			Map<String, String> postParams = super.getBaseParams();

			for (int i = 0; i < layouts.size(); i++) {
				LinearLayout linearLayout = layouts.get(i);
				TextView textView = (TextView) linearLayout.getChildAt(0);
				String descString = textView.getText().toString();

				EditText editText = (EditText) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(0);
				String value = editText.getText().toString();
				// Stops at the first empty field and names its label, e.g. a label "密码" gives
				// "密码不能为空".
				if (StringUtils.isEmpty(value)) {
					toastUtils.showToast(descString + "不能为空");
					return;
				} else {

					TextView submitView = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);

					// The app index is required even when no field needs encryption, so login
					// stops without it.
					AppIndex appIndex = appContext.getAppIndex();
					if (appIndex == null) {
						toastUtils.showToast("未获取到初始化参数,请重启应用", true);
						return;
					} else {
						// A value is encrypted only when the field is marked isEncode and the app
						// index's isPass is "1"; the RSA output then replaces the plain value.
						if (loginParams.get(i).isEncode() && "1".equals(appIndex.getIsPass())) {
							value = RSAUtils.encrypt(value, appIndex.getPublicKey());
						}
					}
					// The key is the hidden submit name, not the visible label.
					postParams.put(submitView.getText().toString(), value);
				}
			}

			// Checked after field validation, so empty-field messages take priority over the
			// connectivity message.
			if (!NetUtils.isConnected(getApplicationContext())) {
				toastUtils.showToast("网络未连接，请检查~");
				return;
			}

			// Replaces the shared dialog reference; login dismisses this one on every outcome.
			dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			// One area gets a longer-wait message, matched by exact name.
			if ("杭州".equals(userSheBaoArea.getName())) {
				dialog.setTitleText("RSA三重加密登录提示,连接杭州社保中心网络大概需要15-20秒,请耐心等待...");
			} else {
				dialog.setTitleText("RSA三重加密登录中,预计5-10秒...");
			}
			if (!isFinishing()) {
				dialog.show();
			}
			login(postParams);
		} else {
			toastUtils.showToast("请同意数据解析协议");
		}
	}

	/**
	 * 登录
	 * 
	 * @param postParams
	 */
	@Background
	public void login(Map<String, String> postParams) {
		// Start time for the elapsed log at the end; integer division truncates, e.g. 15800 ms
		// logs "15s".
		long stime = System.currentTimeMillis();
		try {
			String url = super.getBaseUrl() + LOGIN_URL;
			// The area is added here, so loginButton does not put it in the map.
			postParams.put("area", userSheBaoArea.getName());
			// Logs only the parameter names, not the entered values.
			Log.i("login postParams==", postParams.keySet() + "");
			String result = HttpUtils.doPost(url, postParams,cookie);
			Log.i("result==", result + "");
			if (JSONUtils.isSuccess(result)) {

				dialog.dismiss();

				// The default info is stored only when present; otherwise whatever the app context
				// already holds is left as is.
				if (JSONUtils.getData(result).get("userSheBaoInfo") != null) {
					appContext.setDefaultUserSheBaoInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class));
				}

				// Unlike the default info, the list is reset to null when the response lacks it.
				if (JSONUtils.getData(result).get("userSheBaoInfos") != null) {
					List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {
					});
					appContext.setUserSheBaoInfos(usershebaoInfos);
				} else {
					appContext.setUserSheBaoInfos(null);
				}

				// A non-empty fromAddUser extra means the screen was opened to add an account, so
				// it closes and returns; otherwise it opens the main social-insurance screen.
				if (!StringUtils.isEmpty(fromAddUser)) {
					toastUtils.showToast("添加账户成功,后台正在努力解析明细中..(最多需要20秒)", true);
					finish();
				} else {
					toastUtils.showToast("登录成功,后台正在努力解析明细中..(最多需要20秒)", true);
					doActivity(SheBaoMainActivity_.class);
				}
			} else {
				dialog.dismiss();
				toastUtils.showToast(JSONUtils.getMessage(result), true);
				// After a failed login a new captcha image is fetched and its input cleared for
				// the retry.
				refImageCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			refImageCode();
			dialog.dismiss();
			toastUtils.showToast("请求超时，请重试即可.");
		}
		Log.i("login so time==", (System.currentTimeMillis() - stime) / 1000 + "s");
	}

	/**
	 * Finds the first captcha field in loginParams, then the first row with three children, and
	 * refreshes only that row's image; with several captcha fields only one is refreshed.
	 */
	private void refImageCode() {
		for (UserSheBaoAreaLoginParams params : loginParams) {
			if (params.isCodeType()) {
				for (int i = 0; i < loginLayout.getChildCount(); i++) {
					try {
						LinearLayout lineLayout = (LinearLayout) loginLayout.getChildAt(i);
						// Only captcha rows have a third child; dividers throw on the cast, and
						// that exception is swallowed and the loop moves on.
						if (lineLayout.getChildCount() == 3) {
							ImageButton imageCode = (ImageButton) ((LinearLayout) lineLayout.getChildAt(2)).getChildAt(0);
							EditText editText = (EditText) ((LinearLayout) lineLayout.getChildAt(1)).getChildAt(0);
							getSheBaoImageCode(imageCode, editText);
							break;
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	// 是否需要注册
	private boolean isRegister = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 5 with an "area" extra is what this screen treats as a city pick; picking
		// the same name does nothing, which avoids a needless refetch.
		if (resultCode == 5 && data.getSerializableExtra("area") != null) {
			UserSheBaoArea choseUserSheBaoArea = (UserSheBaoArea) data.getSerializableExtra("area");
			if (userSheBaoArea == null || !choseUserSheBaoArea.getName().equals(userSheBaoArea.getName())) {
				userSheBaoArea = choseUserSheBaoArea;
				initData();
				// The form stays hidden until the asynchronous fetch finishes and createParams
				// shows it.
				mainLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On a non-success result or an exception the image keeps the loading drawable; the exception
	 * is only printed.
	 */
	@Background
	public void getSheBaoImageCode(ImageButton imageCode, EditText editText) {
		String url = super.getBaseUrl() + LOGIN_IMAGE_URL;
		Map<String, String> params = super.getBaseParams();
		params.put("area", userSheBaoArea.getName());
		try {
			String result = HttpUtils.doPost(url, params,cookie);
			if (JSONUtils.isSuccess(result)) {
				String codePath = JSONUtils.getData(result).get("randomCodePath").getAsString();
				// The server returns a relative path, so it is prefixed with the base URL.
				setValidateCode(super.getBaseUrl() + codePath, imageCode, editText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@UiThread
	public void setValidateCode(String url, final ImageButton imageCode, final EditText editText) {
		// The old typed code belongs to the previous image, so the input is cleared before the new
		// one loads.
		editText.setText("");
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The captcha is set as the button background, matching the loading drawable it
				// replaces.
				imageCode.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 closes the screen; the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
