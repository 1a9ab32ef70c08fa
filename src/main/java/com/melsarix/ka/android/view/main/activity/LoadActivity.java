/*
 * Splash screen that decides where the app goes on launch. init shows a cached launch picture,
 * syncs feedback, starts shortcut creation and the picture service off the UI thread, then goes
 * straight to the main screen if a cookie already exists or else calls loadAboutIndex.
 * loadAboutIndex posts as a guest, stores the reply's app, user, rate, fund, social security and
 * community data in the application object, and hands off to skip. skip either opens main or
 * login, or calls updateApp. From the update dialog, the confirm button starts a background
 * download and a fake percentage timer, and the download result either opens the installer or
 * shows the dialog again.
 */
package com.melsarix.ka.android.view.main.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.main.service.PictureService_;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.android.view.tool.domain.DKRateInfo;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述：启动页
 */
@EActivity(R.layout.activity_load)
public class LoadActivity extends BaseActivity {

	// -----------------Bean--------------------
	@Bean
	ToastUtils toastUtils;
	
	//---------------ViewById----------------
	@ViewById
	ImageView appLoadPictrue;
	
	//----------------other---------------------
	SweetAlertDialog pDialog;
	/**
	 * Created in init on the main looper; updateDownLoad posts to it, so init must have run before
	 * an update is confirmed.
	 */
	private Handler timeHandler;
	/**
	 * Starting value of the simulated progress, 0 to 4, seeded from the clock at construction.
	 */
	private int downLoadNumber = new Random(System.currentTimeMillis()).nextInt(5);

	/**
	 * Order matters: the handler is created before any path can reach updateDownLoad, and the
	 * cookie check comes last so the picture and services start on every launch.
	 */
	@Override
	@AfterViews
	public void init() {
		Log.i("start Date", DateUtils.getCurrentDate("HH:mm:ss SSS")+"");
		super.init();
		// 显示启动图片服务已下载的启动图片
		AppIndex appIndex = appContext.getAppIndex();
		if (appIndex != null && appIndex.getAppLoadPicture() != null) {
			// The image path is saved in SPUtils under the picture's signVersion key; if nothing
			// was saved the default "" is used, and a null bitmap leaves the layout's own image in
			// place.
			Bitmap picture = ImageFactory.decodeFile((String) SPUtils.get(this, appIndex.getAppLoadPicture().getSignVersion(), ""));
			if (picture != null) {
				appLoadPictrue.setImageBitmap(picture);
			}
		}
		
		// Feedback sync failures are only printed so that they can't stop the launch.
		try {
			FeedbackAgent agent = new FeedbackAgent(LoadActivity.this);
			agent.sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			//创建快捷方式
			createShortcut();
		} catch (Exception e) {
		}
		timeHandler = new Handler(getApplicationContext().getMainLooper());

		// 启动图片下载服务下载启动图片
		startService();

		Log.i("end Date 1", DateUtils.getCurrentDate("HH:mm:ss SSS")+"");
		// A stored cookie skips the server call entirely, so appContext keeps whatever app index
		// and user data it already holds.
		if (cookie == null) {
			loadAboutIndex();
		} else {
			doActivity(MainActivity_.class);
			overridePendingTransition(0, 0);
		}
		Log.i("end Date 2", DateUtils.getCurrentDate("HH:mm:ss SSS")+"");

	}
	
	/**
	 * Runs on the UI thread so the background download can call it after a failure; isForce "1"
	 * means cancel exits the app, and "|" in the content marks line breaks.
	 */
	@UiThread
	public void updateApp() {
		if ("1".equals(appContext.getAppIndex().getIsForce())) {
			showUpdateDialog("吼吼:当前版本已化为腐朽", appContext.getAppIndex().getContent().replace("|", "\n"), true);
		} else {
			showUpdateDialog("吼吼:亲,有新版本了哦", appContext.getAppIndex().getContent().replace("|", "\n"), false);
		}
	}
	
	/**
	 * 类描述： 版本更新提示
	 *
	 */
	private void showUpdateDialog(String title,String content,final boolean isForce) {
		final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		dialog.setTitleText(title).setContentText(content);
		dialog.setCancelText("取消").setConfirmText("点击更新");
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				// On a forced update, cancel quits; otherwise the version is saved under
				// UPDATE_VERSION_FLAG so skip won't prompt again for that same version.
				if(isForce){
					appContext.exit();
				}else{
					SPUtils.put(LoadActivity.this, "UPDATE_VERSION_FLAG", appContext.getAppIndex().getVersion());
					MyCookie cookie = getCookie();
			        // With a cookie holding a cookie list the user goes to main, else to login
			        // with from=load.
			        if (cookie != null&&cookie.getUserCookie()!=null&&cookie.getUserCookie().getCookies()!=null&&cookie.getUserCookie().getCookies().size()>=0) {
			            doActivity(MainActivity_.class);
			            overridePendingTransition(0,0);
					}else{
						 Map<String, Object> params = new HashMap<String, Object>();
				        params.put("from", "load");
				        doActivity(LoginActivity_.class,params);
				        overridePendingTransition(0,0);
					}
				}
			}
		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// Non-cancelable progress dialog; the download runs in the background
						// while updateDownLoad updates this dialog's title.
						pDialog = new SweetAlertDialog(LoadActivity.this, SweetAlertDialog.PROGRESS_TYPE);
						pDialog.setTitleText("吼吼...");
						pDialog.setCancelable(false);
						if(!isFinishing()){
							pDialog.show();
						}
						downLoadAndInstallApp();
						updateDownLoad();
					}
				});
		if(!isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * 类描述：下载更新过程中，百分比更新
	 *
	 */
	private void updateDownLoad(){
		// Each tick adds a random 0 to 14 only if the sum stays at or below 98, so the number
		// never reaches 100. For example, at 90 a draw of 10 is skipped and 90 stays, while a draw
		// of 5 gives 95. The runnable reposts itself every second for as long as the activity is
		// not finishing.
		Runnable timeRunnable = new Runnable() {
			@Override
			public void run() {
				   int random=new Random(System.currentTimeMillis()).nextInt(15);
				   if (downLoadNumber+random<=98) {
					   downLoadNumber = downLoadNumber+random;
				   }
				   if(!isFinishing()){
					   pDialog.setTitleText("吼吼..."+""+downLoadNumber+"%");
					   timeHandler.postDelayed(this, 1000);
				   }
			}
		};
            // Zero delay makes the first tick run as soon as the main looper handles it.
            timeHandler.postDelayed(timeRunnable, 0);
	}
	
	/**
	 * 类描述：下载更新
	 *
	 */
	@Background
	public void downLoadAndInstallApp() {
		// The file name is fixed, so each update writes to the same path.
		String savePath = BaseApplication.getUpdateAppPath() + File.separator + "kahuizong" + ".apk";
		File file = HttpUtils.downLoadAndSaveFileToFile(appContext.getAppIndex().getUrl(), savePath);
		// A failed download or a signer mismatch dismisses the progress dialog and shows the
		// update dialog again for a retry; otherwise the installer is opened with the APK MIME
		// type.
		if (file == null || !hasSameSigner(file)) {
			pDialog.dismiss();
			updateApp();
			toastUtils.showToast("更新异常");
		} else {
			pDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * True only when the archive names this app's package and its signature array equals the
	 * installed one element by element; missing info or any exception gives false.
	 */
	private boolean hasSameSigner(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 类描述：加载app相关信息
	 *
	 */
		@Background
		public void loadAboutIndex() {
			// With no cookie, the request is sent with guest=1 and a new MyCookie, and that object
			// is then saved through setCookie.
			try {
				String url = super.getBaseUrl() + "/about/index";
				Map<String, String> params = super.getBaseParams();

				boolean isLogin = true;
				if (cookie == null) {
					isLogin = false;
					params.put("guest", "1");
					cookie = new MyCookie();
				}
				String result = HttpUtils.doPost(url, params, cookie);
				if (!isLogin) {
					super.setCookie(cookie);
				}
				Log.i("loadAboutIndex isLogin is:", isLogin+"");
				Log.i("loadAboutIndex result is:", result+"");
				if (JSONUtils.isSuccess(result)) {
					appContext.setAppIndex(JSONUtils.fromJson(
							JSONUtils.getData(result).get("about").toString(), AppIndex.class));
					appContext.setUserInfo(JSONUtils.fromJson(JSONUtils
							.getData(result).get("userInfo").toString(),
							UserInfo.class));
					if(JSONUtils.getData(result).get("dkRateInfo")!=null){
						appContext
						.setDkRateInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("dkRateInfo")
								.toString(), DKRateInfo.class));
					}
					
					// 默认公积金
					if(JSONUtils.getData(result).get("userGjjInfo")!=null){
						appContext.setDefaultUserGjjInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
					}else{
						// The default fund account is set to null when absent, while the social
						// security values below are left as they were before.
						appContext.setDefaultUserGjjInfo(null);
					}
					
					// 多个地区公积金
					if(JSONUtils.getData(result).get("userGjjInfos")!=null){
						// The TypeToken keeps the element type so the list holds UserGjjInfo
						// objects.
						List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson((JSONUtils.getData(result).get("userGjjInfos")).toString(), new TypeToken<List<UserGjjInfo>>(){});
						appContext.setUserGjjInfos(userGjjInfos);
					}else{
						appContext.setUserGjjInfos(null);
					}
					
					// 默认社保
					if(JSONUtils.getData(result).get("userSheBaoInfo")!=null){
						appContext.setDefaultUserSheBaoInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class));
					}
					// 多个地区社保解析
					if(JSONUtils.getData(result).get("userSheBaoInfos")!=null){
						List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson((JSONUtils.getData(result).get("userSheBaoInfos")).toString(), new TypeToken<List<UserSheBaoInfo>>(){});
						appContext.setUserSheBaoInfos(usershebaoInfos);
					}
					
					//瓜子社区信息
					if(JSONUtils.getData(result).get("guaZiInfo")!=null){
						GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(), GuaZiInfo.class);
						appContext.setGuaZiInfo(guaZiInfo);
					}else{
						appContext.setGuaZiInfo(null);
					}
					skip();
				}else {
					Log.e("loadAboutIndex result is:", result+"");
					Map<String, Object> acParams = new HashMap<String, Object>();
					acParams.put("from", "load");
					super.doActivity(LoginActivity_.class, acParams);
					overridePendingTransition(0, 0);
					toastUtils.showToast(JSONUtils.getMessage(result), true);
				} 
			} catch (Exception e) {
				// Any exception, including a parse failure, goes to login with a register-or-login
				// toast.
				e.printStackTrace();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("from", "load");
				super.doActivity(LoginActivity_.class, params);
				overridePendingTransition(0, 0);
				toastUtils.showToast("请注册登录...", true);
			}
			
		}

		/**
		 * Continues normally when this exact version was dismissed earlier or isNewVersion is not
		 * "1". For example, a stored "2.1" with server version "2.1" goes on even if a new version
		 * is flagged, while a stored "2.0" goes to updateApp. Missing app index or user info goes
		 * to login.
		 */
		@UiThread
		public void skip() {
			if (appContext.getAppIndex()!=null&&appContext.getUserInfo()!=null) {
				//已忽略该版本或无新版本时直接跳转，否则提示更新
				String version = (String) SPUtils.get(getApplicationContext(), "UPDATE_VERSION_FLAG", "");
				if((!StringUtils.isEmpty(version)&&appContext.getAppIndex().getVersion().equals(version))||!"1".equals(appContext.getAppIndex().getIsNewVersion())){
			        MyCookie cookie = super.getCookie();
			        if (cookie != null&&cookie.getUserCookie()!=null&&cookie.getUserCookie().getCookies()!=null&&cookie.getUserCookie().getCookies().size()>=0) {
			            super.doActivity(MainActivity_.class);
			            overridePendingTransition(0,0);
					}else{
						Map<String, Object> params = new HashMap<String, Object>();
				        params.put("from", "load");
				        super.doActivity(LoginActivity_.class,params);
				        overridePendingTransition(0,0);
					}
				}else{
					updateApp();
				}
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
		        params.put("from", "load");
		        super.doActivity(LoginActivity_.class,params);
		        overridePendingTransition(0,0);
			}
			
		}


		// 删除快捷方式  
	    private void deleteShortcut() {  
	        // Broadcasts a shortcut-removal request using the same name and target class that
	        // createShortcut uses.
	        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
	        // 快捷方式名称  
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));   
	        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
	        shortcutIntent.setClassName(this,getClass().getName());  
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
	        sendBroadcast(shortcut);  
	    }  
	    /** 
	     *  
	     * 类描述：第一次启动程序时创建快捷方式。 
	     */  
	    @Background
	    public void createShortcut() {  
	    	// Runs in the background, so init's call returns at once. The shortcut is requested
	    	// only when the launcher query finds none and the "createShortcut" flag is empty; the
	    	// flag is then set to "1", so later launches never ask again. Exceptions are
	    	// swallowed.
	    	try {
	    		String value = (String) SPUtils.get(getApplicationContext(), "createShortcut", "");
		    	Log.i("createShortcut hasShortcut==", hasShortCut(getApplicationContext())+"");
				if (!hasShortCut(getApplicationContext())) {
					Log.i("createShortcut hasShortcut value==", value+"");
		    		if(StringUtils.isEmpty(value)){
		    			 Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);  
		    		        shortcutIntent.setClassName(this,getClass().getName());  
		    		        // Marks launches that come from this shortcut.
		    		        shortcutIntent.putExtra("extra_data","SHORTCUT");  
		    		      
		    		        Intent intent = new Intent(  
		    		                "com.android.launcher.action.INSTALL_SHORTCUT");  
		    		        // 是否允许名称重复创建  
		    		        intent.putExtra("duplicate", false);  
		    		        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
		    		        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
		    		        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);  
		    		  
		    		        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
		    		        sendBroadcast(intent);  
		    		        SPUtils.put(getApplicationContext(), "createShortcut", "1");
		    		}
				}
			} catch (Exception e) {
			}  
	         
	    }  
	    /**
	     * Looks up the launcher favorites provider through the authority that declares
	     * READ_SETTINGS and searches for a row titled with the trimmed app name. If no authority
	     * is found, the URI contains "null"; a null cursor counts as no shortcut, and any
	     * exception is swallowed by createShortcut.
	     */
	    private boolean hasShortCut(Context context){
	    	String uriString = "content://"
	                + getAuthorityFromPermission(context,
	                "com.android.launcher.permission.READ_SETTINGS")
	                + "/favorites?notify=true";
	        ContentResolver resolver = context
	                .getApplicationContext().getContentResolver();
	        Uri CONTENT_URI = Uri.parse(uriString);
	        Cursor cursor = resolver.query(
	                CONTENT_URI,
	                new String[]{"title","iconResource"},
	                "title=?",
	                new String[]{getString(R.string.app_name).trim()}, null);
	        
	        Log.i("hasShortCut == ", cursor+""); 
	        // Either branch closes the cursor before returning.
	        if (cursor != null && cursor.moveToFirst()) {
	            cursor.close();
	            return true;
	        }	
	        if (cursor != null) {
	            cursor.close();
	        }
	        return false;
	    }
	    /**
	     * Scans every installed package's providers and returns the first authority whose read or
	     * write permission equals the given one; a null permission or no match gives null.
	     */
	    private String getAuthorityFromPermission(Context context,
	            String permission) {  
	        if (permission == null)  
	            return null;  
	        List<PackageInfo> packInfos =  
	                context.getPackageManager().getInstalledPackages(  
	                        PackageManager.GET_PROVIDERS);  
	        if (packInfos != null) {  
	            for (PackageInfo info : packInfos) {  
	                ProviderInfo[] providerInfos = info.providers;  
	                if (providerInfos != null) {  
	                    for (ProviderInfo providerInfo : providerInfos) {  
	                        if (permission.equals(providerInfo.readPermission))  
	                            return providerInfo.authority;  
	                        if (permission.equals(providerInfo.writePermission))  
	                            return providerInfo.authority;  
	                    }  
	                }  
	            }  
	        }  
	        return null;  
	    } 
    /*
     * Service 服务
     */
	@Background
	public void startService() {
		// Starts PictureService_ through its generated intent builder with the application
		// context, so the call does not depend on this activity.
		PictureService_.intent(getApplicationContext()).start();
	}


}
