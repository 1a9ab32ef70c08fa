/*
 * Runs the sign-up screen. The name field is checked locally on focus change and then against the
 * server, and the register button validates input before posting credentials on a background
 * thread. Name and password are RSA-encrypted with the app index's public key only when its isPass
 * flag is "1". A successful reply fills appContext with the user record and each optional linked
 * record, then navigates by the "from" extra. The progress dialog is kept in a field so the
 * background request can dismiss it, and the name-field icon is changed only through the UI-thread
 * helper.
 */
package com.melsarix.ka.android.view.user.activity;

import android.view.KeyEvent;
import android.view.View;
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
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Registration screen. On success it stores the returned user data in appContext, then opens
 * MeActivity_ or MainActivity_, or finishes, depending on the "from" intent extra.
 */
@EActivity(R.layout.activity_regist)
public class RegistActivity extends BaseActivity{
	/**
	 * Both paths are appended to getBaseUrl(). The first registers a user and the second looks up
	 * a single login name.
	 */
	private final static String ACTION_URL           = "/user/register";
	private final static String ACTION_FINDUSER_URL  = "/user/findUserByUserName";
	
	@ViewById EditText userNameText, passwordText;
	@ViewById Button registButton;
	@ViewById ImageButton registNameClear;
	
	@Bean ToastUtils toastUtils;
	/**
	 * Set in registButton just before regist starts; regist dismisses it on both its result and
	 * exception paths, so regist relies on it being assigned first.
	 */
	SweetAlertDialog dialog;
	@Override
	@AfterViews
	public void init() {
		super.init();
		// A tap goes to the private registButton, which validates the input before anything is
		// sent.
		registButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registButton();
			}
		});
	}
	
	@Click
	public void registNameClear(){
		userNameText.setText("");
	}
	
	/**
	 * Switches to the delete icon only once the trimmed name reaches 6 characters; shorter text
	 * leaves whatever icon was last set.
	 */
	@TextChange({ R.id.userNameText })
	public void userNameTextChange(){
		String userName = userNameText.getEditableText().toString().trim();
		if (userName.length() >= 6) {
			updateRegistNameImageButton(R.drawable.ic_input_delete);
		}
	}
	
	/**
	 * Runs on focus changes of userNameText and does nothing for an empty name. Trimmed lengths 1
	 * to 3, or above 16, get the fail icon and a toast, while 4 to 16 go to the server check. For
	 * example, "abc" (3) fails locally and "abcdef" (6) is looked up.
	 */
	@FocusChange
	public void userNameText(){
		String userName = userNameText.getEditableText().toString().trim();
		if (!StringUtils.isEmpty(userName)) {
			if (userName.length() < 4) {
				updateRegistNameImageButton(R.drawable.ic_input_fail);
				toastUtils.showToast("帐号需要4位");
			} else {
				if (userName.length() > 16) {
					updateRegistNameImageButton(R.drawable.ic_input_fail);
					toastUtils.showToast("帐号需少于16位");
				} else {
					findUserByUserName(userName);
				}
			}
		}
	}
	
	/**
	 * Checks name, then password, then connectivity, and the first failure shows its toast and
	 * stops. Only when all three pass is the progress dialog shown and regist started.
	 */
	private void registButton(){
		String userName = userNameText.getEditableText().toString().trim();
		String password = passwordText.getEditableText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			toastUtils.showToast("用户名不能为空");
		} else {
			if (StringUtils.isEmpty(password)) {
				toastUtils.showToast("密码不能为空");
			} else {
				if (!NetUtils.isConnected(getApplicationContext())) {
					toastUtils.showToast("网络未连接，请检查~");
				} else {
					// 5: progress dialog type
					dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			  	 	dialog.setTitleText("吼吼,RSA加密注册中...");
			  	 	// The dialog is not shown while the activity is finishing, but the request is
			  	 	// still sent.
			  	 	if (!isFinishing()) {
						dialog.show();
					}
				 	regist(userName, password);
				}
				
			}
		}
	}
	
	@Click
	public void loginTextView(){
	 	// Passes the current "from" extra on so the login screen receives the same origin.
	 	Map<String, Object> params=new HashMap<String,Object>();
	 	params.put("from", getIntent().getStringExtra("from"));
		super.doActivity(LoginActivity_.class, params);
	}
	
	/**
	 * Runs off the UI thread. The network call and all appContext updates happen here, and the
	 * icon change goes through the UI-thread helper.
	 */
	@Background
	public void regist(final String userName, final String password){
		try {
			String url=super.getBaseUrl()+ACTION_URL;
			Map<String, String> params=super.getBaseParams();
			String loginName = "";
			String loginPassword = "";
			// With isPass "1", both values are RSA-encrypted with the app index's public key. Any
			// other value, including null, sends them as typed.
			if("1".equals(appContext.getAppIndex().getIsPass())){
				loginName = RSAUtils.encrypt(userName, appContext.getAppIndex().getPublicKey());
				loginPassword = RSAUtils.encrypt(password, appContext.getAppIndex().getPublicKey());
			}else{
				loginName = userName;
				loginPassword = password;
			}
			params.put("loginName", loginName);
			params.put("password", loginPassword);
			// Reuses the inherited cookie when present and otherwise creates one; after the post
			// the cookie is handed back to setCookie.
			if (cookie == null) {
				cookie = new MyCookie();
			}
			String result = HttpUtils.doPost(url, params,cookie);

			super.setCookie(cookie);
			if (!isFinishing()) {
				dialog.dismiss();
			}
			if (JSONUtils.isSuccess(result)) {
				// Unlike the keys after it, userInfo is read without a null check.
				UserInfo userInfo = new Gson().fromJson(JSONUtils.getData(result).get("userInfo").toString(), UserInfo.class);
				appContext.setUserInfo(userInfo);
				
				// Each optional key below is parsed into its type when present and stored as null
				// otherwise, so every setter is called on each successful registration.
				if(JSONUtils.getData(result).get("userGjjInfo")!=null){
					UserGjjInfo userGjjInfo =JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class);
					appContext.setDefaultUserGjjInfo(userGjjInfo);
				}else{
					appContext.setDefaultUserGjjInfo(null);
				}
				
				if(JSONUtils.getData(result).get("userGjjInfos")!=null){
					// The TypeToken carries the generic list type, which a plain Class argument
					// cannot express.
					List<UserGjjInfo> userGjjInfos =JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>(){});
					appContext.setUserGjjInfos(userGjjInfos);
				}else{
					appContext.setUserGjjInfos(null);
				}
				
				if(JSONUtils.getData(result).get("userSheBaoInfo")!=null){
					UserSheBaoInfo usershebaoInfo =JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class);
					appContext.setDefaultUserSheBaoInfo(usershebaoInfo);
				}else{
					appContext.setDefaultUserSheBaoInfo(null);
				}
				
				if(JSONUtils.getData(result).get("userSheBaoInfos")!=null){
					List<UserSheBaoInfo> usershebaoInfos =JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>(){});
					appContext.setUserSheBaoInfos(usershebaoInfos);
				}else{
					appContext.setUserSheBaoInfos(null);
				}
				
				if(JSONUtils.getData(result).get("userPbcInfo")!=null){
					UserPbcInfo userPbcInfo =JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class);
					appContext.setDefaultUserPbcInfo(userPbcInfo);
				}else{
					appContext.setDefaultUserPbcInfo(null);
				}
				
				if(JSONUtils.getData(result).get("userPbcInfos")!=null){
					List<UserPbcInfo> userPbcInfos =JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>(){});
					appContext.setUserPbcInfos(userPbcInfos);
				}else{
					appContext.setUserPbcInfos(null);
				}
				
				if (JSONUtils.getData(result).get("guaZiInfo")!=null) {
					GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
					appContext.setGuaZiInfo(guaZiInfo);
				}else{
					appContext.setGuaZiInfo(null);
				}
				// "me" reopens MeActivity_, the splash ("load") goes on to MainActivity_; any other
				// origin just closes this screen.
				String from = getIntent().getStringExtra("from");
				if ("me".equals(from)) {
					super.doActivity(MeActivity_.class);
				} else if ("load".equals(from)) {
					super.doActivity(MainActivity_.class);
				} else {
					finish();
				}
			} else {
				// A failed reply marks the name field with the fail icon and shows the server's
				// message.
				updateRegistNameImageButton(R.drawable.ic_input_fail);
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			if (!isFinishing()) {
				dialog.dismiss();
			}
			toastUtils.showToast("服务异常,请重试即可");
		}
	}

 	@UiThread
 	public void updateRegistNameImageButton(int id) {
 		registNameClear.setVisibility(View.GONE);
		registNameClear.setBackgroundResource(id);
		registNameClear.setVisibility(View.VISIBLE);
	}
 	@Background
	public void findUserByUserName(String userName){
		try {
			String url = super.getBaseUrl()+ACTION_FINDUSER_URL;
			Map<String, String> params=super.getBaseParams();
			params.put("loginName",userName );
			String result=HttpUtils.doPost(url, params,null);
			if (JSONUtils.isSuccess(result)) {
				updateRegistNameImageButton(R.drawable.ic_input_success);
			} else {
				updateRegistNameImageButton(R.drawable.ic_input_fail);
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			toastUtils.showToast("服务异常,请重试~");
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String from = getIntent().getStringExtra("from");
		
		boolean closeFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if("load".equals(from)) {
				closeFlag = super.onKeyDown(keyCode, event);
			} else if ("me".equals(from)) {
				super.doActivity(MeActivity_.class);
			} else {
				finish();
			}
		}
		return closeFlag;
	}
}
