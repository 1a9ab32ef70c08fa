/*
 * Holds process-wide startup work and shared state for the app. onCreate publishes the static
 * CONTEXT, configures the image loader, installs the crash handler, creates cache folders on
 * external storage, and registers push only in the main process. Activities enroll through
 * addActivity and removeActivity so exit can finish them all before ending the process. Most
 * domain getters lazily read a JSON string stored through SPUtils under a private key, decode it
 * with JSONUtils and keep it in a field; the matching setters update the field and write the JSON
 * back, so later reads skip storage.
 */
package com.melsarix.ka.android.base.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melsarix.ka.android.base.exception.CrashExceptionHandler;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.gjj.domain.UserGjjArea;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoArea;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.android.view.tool.domain.DKRateInfo;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application{

	public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
	public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
	
	public static final String APP_CRASH_URL = "/about/crashException";
	public static final String APP_FEEBACK_URL = "/about/addFeedback";
	public static final String APP_INDEX_URL = "/about/index";
	public static final String GET_MESSAGE_URL = "/message/getMessage";
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	public static final String CDN_SERVER_NAME = "http://cdn.example";
	public static final String SERVER_NAME = "http://api.example";
	public static final String PLAT_FROM = "ANDROID";

	public static final String FIRST_START_FLAG = "FIRST_START_FLAG";
	public static final String UPDATE_VERSION_FLAG = "UPDATE_VERSION_FLAG";
	
	/**
	 * Folder names joined under the external storage root by the static path getters;
	 * CACHE_ROOT/IMAGE_CACHE is the parent of both picture folders, while the update folder sits
	 * directly under CACHE_ROOT.
	 */
	public static final String CACHE_ROOT = "kahuizong";
	public static final String IMAGE_CACHE = "images";
	public static final String LOAD_PICTURE_PATH = "loadpicture";
	public static final String UPDATE_APP_PATH = "update";
	public static final String HEADER_PICTURE_PATH = "headerpicture";

	/**
	 * Application context published in onCreate; it is null before then, so static callers must
	 * not read it earlier in process startup.
	 */
	public static Context CONTEXT;

	/**
	 * Live activities in registration order; exit walks this list, so each activity must call
	 * removeActivity when destroyed or a finished one stays referenced here.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	/**
	 * The banner, message, city and area fields below are kept only in memory, with plain
	 * accessors, and are lost when the process ends, unlike the stored domain objects.
	 */
	private List<Bitmap> bannerBitmaps;
	private boolean bannerIsLoad = false;
	private List<Map<String, String>> bannerActivity;
	private UserInfo userInfo;
	private GuaZiInfo guaZiInfo;
	private AppIndex appIndex;
	private List<UserGjjInfo> userGjjInfos;
	private UserGjjInfo defaultUserGjjInfo;
	private UserSheBaoInfo defaultUserSheBaoInfo;
	private UserPbcInfo defaultUserPbcInfo;
	private List<UserSheBaoInfo> userSheBaoInfos;
	private List<UserPbcInfo> userPbcInfos;
	private DKRateInfo dkRateInfo;
	private String showMessageRedPoint;
	
	private String city;
	
	private List<UserGjjArea> gjjCitys;
	private List<UserSheBaoArea> sheBaoCitys;
	
	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 从容器中移除已销毁的Activity
	 */
	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		// The loop is wrapped so an exception from one activity still reaches the finally block,
		// which always ends the process.
		try {
			for (Activity activity : mList) {
				if(activity != null){
					activity.finish();
					// Zero resource ids turn off the closing animation so screens disappear at
					// once.
					activity.overridePendingTransition(0, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				// The half-second pause gives the finish calls time to be processed before
				// System.exit; an interrupt only shortens the wait.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				
			}
			System.exit(0);
		}

	}

	public void onCreate() {
		super.onCreate();

		// Set first because crashHandler.init below receives this value.
		CONTEXT = getApplicationContext();

		// The image loader is initialised before any activity exists, so later
		// ImageLoader.getInstance() display calls find it configured.
		createImageLoad();

		CrashExceptionHandler crashHandler = CrashExceptionHandler.getInstance();  
		crashHandler.init(CONTEXT);  

		createCacheDir();
		
		// Push setup is guarded so a failure there is printed instead of aborting application
		// startup.
		try{
			// onCreate runs once in every process of the app, so push registration is limited to
			// the main process.
			if (shouldInit()) { 
				MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_KEY); 
			} 
			LoggerInterface newLogger = new LoggerInterface() {  
				@Override  
				public void setTag(String tag) {  
					// ignore  
				}  

				@Override  
				public void log(String content, Throwable t) {  
					Log.d("BaseApplication", content, t);  
				}  

				@Override  
				public void log(String content) {  
					Log.d("BaseApplication", content);  
				}  
			};  
			// Routes the push SDK's own logging to Log.d under the BaseApplication tag; setTag is
			// ignored, so the tag never changes.
			Logger.setLogger(this, newLogger);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void createImageLoad(){
		// Defaults for every display call: images kept in memory and on disk, a 300 ms pause
		// before each load, and RGB_565 decoding at 2 bytes per pixel, half the size of ARGB_8888
		// but without alpha.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)// 加载的时候，是否强制放到缓存中
	    .delayBeforeLoading(300)
	    .cacheOnDisk(true)// 是否允许缓存到文件系统
	    .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的编码，这个不要随便设置
	    .build();
		
		// 50 * 1024 * 1024 is 52,428,800 bytes for each of the memory and disk caches; the disk
		// cache is also capped at 200 files, at most 3 threads load at once, and writeDebugLogs
		// makes the loader log its work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	    .defaultDisplayImageOptions(defaultOptions)// 设置默认的options
	    .writeDebugLogs()
	    .memoryCacheSize(50 * 1024 * 1024)// 设置缓存的内存大小
	    .diskCacheSize(50 * 1024 * 1024)// 设置sdcard的缓存大小
	    .diskCacheFileCount(200)// 设置缓存文件数目
	    .threadPoolSize(3)// 设置线程
	    .build();
		
		ImageLoader.getInstance().init(config);
	}
	/**
	 * True only when a running process has this pid and a name equal to the package name, the name
	 * the main process gets by default; a component running in a process such as "pkg:remote"
	 * fails the name check.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mkdirs also creates missing parents, so the cache root and images folder appear as a side
	 * effect of the first two calls.
	 */
	private void createCacheDir(){
		File loadPictureDir = new File(getLoadPicturePath());
		if(!loadPictureDir.exists()){
			loadPictureDir.mkdirs();
		}
		File updateAppDir = new File(getUpdateAppPath());
		if(!updateAppDir.exists()){
			updateAppDir.mkdirs();
		}
		File headerPictureDir = new File(getHeaderPicturePath());
		if(!headerPictureDir.exists()){
			headerPictureDir.mkdirs();
		}
	}

	public static String getCacheRoot() {
		return Environment.getExternalStorageDirectory() + File.separator + CACHE_ROOT;
	}
	/**
	 * Paths are rebuilt from the external storage root on every call; with root
	 * /storage/emulated/0 this returns /storage/emulated/0/kahuizong/images/loadpicture.
	 */
	public static String getLoadPicturePath() {
		return Environment.getExternalStorageDirectory() + File.separator + CACHE_ROOT + File.separator + IMAGE_CACHE + File.separator + LOAD_PICTURE_PATH;
	}
	public static String getHeaderPicturePath() {
		return Environment.getExternalStorageDirectory() + File.separator + CACHE_ROOT + File.separator + IMAGE_CACHE + File.separator + HEADER_PICTURE_PATH;
	}

	public static String getImageCacheRoot() {
		return Environment.getExternalStorageDirectory() + File.separator + CACHE_ROOT + File.separator + IMAGE_CACHE;
	}
	public static String getUpdateAppPath() {
		return Environment.getExternalStorageDirectory() + File.separator + CACHE_ROOT + File.separator + UPDATE_APP_PATH;
	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED; a read-only mount counts as absent.
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public List<Bitmap> getBannerBitmaps() {
		return bannerBitmaps;
	}
	public void setBannerBitmaps(List<Bitmap> bannerBitmaps) {
		this.bannerBitmaps = bannerBitmaps;
	}
	public boolean isBannerIsLoad() {
		return bannerIsLoad;
	}
	public void setBannerIsLoad(boolean bannerIsLoad) {
		this.bannerIsLoad = bannerIsLoad;
	}
	public List<Map<String, String>> getBannerActivity() {
		return bannerActivity;
	}
	public void setBannerActivity(List<Map<String, String>> bannerActivity) {
		this.bannerActivity = bannerActivity;
	}
	private static final String USER_INFO_KEY= "USER_INFO_KEY";
	/**
	 * While the field is null, every call re-reads storage; an empty stored string or a null
	 * decode leaves the result null, so callers must handle a missing user.
	 */
	public UserInfo getUserInfo() {
		if(userInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(),  USER_INFO_KEY, "");
			if(!StringUtils.isEmpty(json)){
				UserInfo user = JSONUtils.fromJson(json, UserInfo.class);
				if(user != null){
					this.userInfo = user;
				}
			}
		}
		return userInfo;
	}
	/**
	 * Updates the field, the stored JSON and then the push alias, built from the user name and the
	 * string form of the user status.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		String json = JSONUtils.toJson(userInfo);
		SPUtils.put(getApplicationContext(), USER_INFO_KEY, json);
		MiPushClient.setAlias(getApplicationContext(), userInfo.getUserName(), userInfo.getUserStatus().toString()); 
	}
	private static final String GUAZI_INFO_KEY= "GUAZI_INFO_KEY";
	/**
	 * Same lazy pattern as getUserInfo: a stored value is decoded once and then served from the
	 * field.
	 */
	public GuaZiInfo getGuaZiInfo() {
		if(guaZiInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(),  GUAZI_INFO_KEY, "");
			if(!StringUtils.isEmpty(json)){
				GuaZiInfo guaziInfo = JSONUtils.fromJson(json, GuaZiInfo.class);
				if(guaziInfo != null){
					this.guaZiInfo = guaziInfo;
				}
			}
		}
		return guaZiInfo;
	}
	public void setGuaZiInfo(GuaZiInfo guaZiInfo) {
		this.guaZiInfo = guaZiInfo;
		String json = JSONUtils.toJson(guaZiInfo);
		SPUtils.put(getApplicationContext(), GUAZI_INFO_KEY, json);
	}
	private static final String APP_INDEX_KEY= "APP_INDEX_KEY";
	/**
	 * Same lazy pattern: the stored AppIndex is decoded on the first call that finds the field
	 * null.
	 */
	public AppIndex getAppIndex() {
		if(appIndex == null){
			String json = (String) SPUtils.get(getApplicationContext(), APP_INDEX_KEY, "");
			if(!StringUtils.isEmpty(json)){
				AppIndex app = JSONUtils.fromJson(json, AppIndex.class);
				if(app != null){
					this.appIndex = app;
				}
			}
		}
		return appIndex;
	}
	public void setAppIndex(AppIndex appIndex) {
		this.appIndex = appIndex;
		String json = JSONUtils.toJson(appIndex);
		SPUtils.put(getApplicationContext(), APP_INDEX_KEY, json);
	}
	private static final String USER_GJJ_LIST_KEY= "USER_GJJ_LIST_KEY";
	/**
	 * The raw stored JSON is logged at info level on each storage read.
	 */
	public List<UserGjjInfo> getUserGjjInfos() {
		if(userGjjInfos == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_GJJ_LIST_KEY, "");
			if(!StringUtils.isEmpty(json)){
				Log.i("getUserGjjInfos json", json);
				// The TypeToken subclass keeps the element type, so the JSON array decodes into
				// UserGjjInfo objects rather than generic maps.
				List<UserGjjInfo> gjjs = JSONUtils.fromJson(json, new TypeToken<List<UserGjjInfo>>(){});
				if(gjjs != null){
					// Any non-null decoded list, including an empty one, is cached.
					if(gjjs.size() >= 0){
						this.userGjjInfos = gjjs;
					}
				}
			}
		}
		return userGjjInfos;
	}

	/**
	 * Unlike the default-item setters, a null list is passed straight to JSONUtils.toJson instead
	 * of being stored as an empty string.
	 */
	public void setUserGjjInfos(List<UserGjjInfo> userGjjInfos) {
		this.userGjjInfos = userGjjInfos;
		String json = JSONUtils.toJson(userGjjInfos);
		SPUtils.put(getApplicationContext(), USER_GJJ_LIST_KEY, json);
	}
	private static final String USER_GJJ_KEY= "USER_GJJ_KEY";
	public UserGjjInfo getDefaultUserGjjInfo() {
		if(defaultUserGjjInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_GJJ_KEY, "");
			if(!StringUtils.isEmpty(json)){
				UserGjjInfo gjj = JSONUtils.fromJson(json, UserGjjInfo.class);
				if(gjj != null){
					this.defaultUserGjjInfo = gjj;
				}
			}
		}
		return defaultUserGjjInfo;
	}

	public void setDefaultUserGjjInfo(UserGjjInfo defaultUserGjjInfo) {
		this.defaultUserGjjInfo = defaultUserGjjInfo;
		// Clearing stores an empty string, which the getter treats as nothing stored, so a cleared
		// default stays null after a restart.
		if(defaultUserGjjInfo == null){
			SPUtils.put(getApplicationContext(), USER_GJJ_KEY, "");
		}else{
			String json = JSONUtils.toJson(defaultUserGjjInfo);
			SPUtils.put(getApplicationContext(), USER_GJJ_KEY, json);
		}
	}
	private static final String USER_DKRATE_KEY= "USER_DKRATE_KEY";
	/**
	 * Never returns null: a stored value wins, otherwise a default rate set is built.
	 */
	public DKRateInfo getDkRateInfo() {
		if(dkRateInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_DKRATE_KEY, "");
			if(!StringUtils.isEmpty(json)){
				DKRateInfo rateInfo = JSONUtils.fromJson(json, DKRateInfo.class);
				if(rateInfo != null){
					this.dkRateInfo = rateInfo;
				}
			}
		}
		// Defaults are built only when nothing usable is stored; they live in the field and are
		// not written back, so storage stays empty until setDkRateInfo is called.
		if(dkRateInfo == null){
			dkRateInfo = new DKRateInfo();
			dkRateInfo.setGjjFiveDownRate(new BigDecimal("0.0275"));
			dkRateInfo.setGjjFiveUpRate(new BigDecimal("0.0325"));
			dkRateInfo.setBusHalfYearDownRate(new BigDecimal("0.046"));
			dkRateInfo.setBusHalfYearUpRate(new BigDecimal("0.046"));
			dkRateInfo.setBusOneToThreeRate(new BigDecimal("0.05"));
			dkRateInfo.setBusThreeToFiveRate(new BigDecimal("0.05"));
			dkRateInfo.setBusFiveUpRate(new BigDecimal("0.0515"));
		}
		return dkRateInfo;
	}

	public void setDkRateInfo(DKRateInfo dkRateInfo) {
		this.dkRateInfo = dkRateInfo;
		// Storing an empty string makes the next cold read fall back to the built-in defaults
		// rather than return null.
		if(dkRateInfo == null){
			SPUtils.put(getApplicationContext(), USER_DKRATE_KEY, "");
		}else{
			String json = JSONUtils.toJson(dkRateInfo);
			SPUtils.put(getApplicationContext(), USER_DKRATE_KEY, json);
		}
	}

	private static final String USER_SB_KEY= "USER_SB_KEY";
	public UserSheBaoInfo getDefaultUserSheBaoInfo() {
		if(defaultUserSheBaoInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_SB_KEY, "");
			if(!StringUtils.isEmpty(json)){
				UserSheBaoInfo sheBao = JSONUtils.fromJson(json, UserSheBaoInfo.class);
				if(sheBao != null){
					this.defaultUserSheBaoInfo = sheBao;
				}
			}
		}
		return defaultUserSheBaoInfo;
	}
	
	private static final String USER_PBC_KEY= "USER_PBC_KEY";
	/**
	 * Same lazy pattern as the other default-item getters, reading USER_PBC_KEY.
	 */
	public UserPbcInfo getDefaultUserPbcInfo() {
		if(defaultUserPbcInfo == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_PBC_KEY, "");
			if(!StringUtils.isEmpty(json)){
				UserPbcInfo pbc = JSONUtils.fromJson(json, UserPbcInfo.class);
				if(pbc != null){
					this.defaultUserPbcInfo = pbc;
				}
			}
		}
		return defaultUserPbcInfo;
	}
	/**
	 * A null argument clears both the field and the stored value, mirroring setDefaultUserGjjInfo.
	 */
	public void setDefaultUserPbcInfo(UserPbcInfo userPbcInfo) {
		this.defaultUserPbcInfo = userPbcInfo;
		if(userPbcInfo == null){
			SPUtils.put(getApplicationContext(), USER_PBC_KEY, "");
		}else{
			String json = JSONUtils.toJson(userPbcInfo);
			SPUtils.put(getApplicationContext(), USER_PBC_KEY, json);
		}
	}

	private static final String USER_PBC_LIST_KEY= "USER_PBC_LIST_KEY";
	public List<UserPbcInfo> getUserPbcInfos() {
		if(userPbcInfos == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_PBC_LIST_KEY, "");
			if(!StringUtils.isEmpty(json)){
				// Decoded with a TypeToken for the same reason as the UserGjjInfo list.
				List<UserPbcInfo> pbcs = JSONUtils.fromJson(json, new TypeToken<List<UserPbcInfo>>(){});
				if(pbcs != null){
					if(pbcs.size() >= 0){
						this.userPbcInfos = pbcs;
					}
				}
			}
		}
		return userPbcInfos;
	}
	public void setUserPbcInfos(List<UserPbcInfo> userPbcInfos) {
		this.userPbcInfos = userPbcInfos;
		String json = JSONUtils.toJson(userPbcInfos);
		SPUtils.put(getApplicationContext(), USER_PBC_LIST_KEY, json);
	}
	
	
	/**
	 * Pairs with getDefaultUserSheBaoInfo; null clears storage by writing an empty string.
	 */
	public void setDefaultUserSheBaoInfo(UserSheBaoInfo defaultUserSheBaoInfo) {
		this.defaultUserSheBaoInfo = defaultUserSheBaoInfo;
		if(defaultUserSheBaoInfo == null){
			SPUtils.put(getApplicationContext(), USER_SB_KEY, "");
		}else{
			String json = JSONUtils.toJson(defaultUserSheBaoInfo);
			SPUtils.put(getApplicationContext(), USER_SB_KEY, json);
		}
	}

	private static final String USER_SB_LIST_KEY= "USER_SB_LIST_KEY";
	public List<UserSheBaoInfo> getUserSheBaoInfos() {
		if(userSheBaoInfos == null){
			String json = (String) SPUtils.get(getApplicationContext(), USER_SB_LIST_KEY, "");
			if(!StringUtils.isEmpty(json)){
				// Any non-null decoded list is cached, even an empty one, so later calls stop
				// reading storage.
				List<UserSheBaoInfo> sheBaos = JSONUtils.fromJson(json, new TypeToken<List<UserSheBaoInfo>>(){});
				if(sheBaos != null){
					if(sheBaos.size() >= 0){
						this.userSheBaoInfos = sheBaos;
					}
				}
			}
		}
		return userSheBaoInfos;
	}
	/**
	 * Replaces both the cached list and its stored JSON in one call.
	 */
	public void setUserSheBaoInfos(List<UserSheBaoInfo> userSheBaoInfos) {
		this.userSheBaoInfos = userSheBaoInfos;
		String json = JSONUtils.toJson(userSheBaoInfos);
		SPUtils.put(getApplicationContext(), USER_SB_LIST_KEY, json);
	}
	/**
	 * Held as a string and kept only in memory; it resets to null when the process restarts.
	 */
	public String getShowMessageRedPoint() {
		return showMessageRedPoint;
	}
	public void setShowMessageRedPoint(String showMessageRedPoint) {
		this.showMessageRedPoint = showMessageRedPoint;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public List<UserGjjArea> getGjjCitys() {
		return gjjCitys;
	}
	public void setGjjCitys(List<UserGjjArea> gjjCitys) {
		this.gjjCitys = gjjCitys;
	}
	public List<UserSheBaoArea> getSheBaoCitys() {
		return sheBaoCitys;
	}
	public void setSheBaoCitys(List<UserSheBaoArea> sheBaoCitys) {
		this.sheBaoCitys = sheBaoCitys;
	}
}
