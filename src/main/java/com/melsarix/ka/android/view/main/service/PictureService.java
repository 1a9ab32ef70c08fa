/*
 * Runs as a background Android service that fetches app data from the server and keeps advertising
 * banner images up to date. On its first start command, initBanners loads the user profile and the
 * housing-fund and social-insurance area lists into the shared BaseApplication. It then retries
 * the banner download every 5 seconds until it succeeds and broadcasts the result. After that it
 * refreshes the launch picture and polls for banners every 3 minutes until onDestroy sets
 * isDestroyed. Downloaded images are cached on disk, and their paths are stored under each item's
 * signature, which is compared with the file's MD5 to decide whether to download again.
 */
package com.melsarix.ka.android.view.main.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.base.exception.ServiceException;
import com.melsarix.ka.android.base.service.BaseService;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.MD5FileUtils;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.gjj.domain.UserGjjArea;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.domain.ADBanner;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.main.domain.AppLoadPicture;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoArea;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.android.view.tool.domain.DKRateInfo;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;
import org.apache.commons.lang.StringUtils;

@EService
public class PictureService extends BaseService {

	/**
	 * Action of the broadcast that tells receivers to read the new banners from the application
	 * object.
	 */
	public static final String BANNER_INTENT_ACTION = "com.melsarix.ka.banner";

	/**
	 * Parallel to bannerBitmaps: entry i holds a single actionActivity-to-actionUrl pair for the
	 * banner whose image is at index i.
	 */
	private List<Map<String, String>> bannerActivity;

	private List<Bitmap> bannerBitmaps;

	private BaseApplication appContext;

	private Intent intent;

	/**
	 * Set by doImageView when the banner count changed or any image had to be downloaded; cleared
	 * after each load cycle so only real changes are broadcast.
	 */
	private boolean isNewBanner = false;

	/**
	 * Guards against repeated start commands launching more than one initBanners loop.
	 */
	private boolean isStarted = false;

	/**
	 * Volatile because onDestroy writes it on the main thread while the refresh loop reads it on a
	 * background thread.
	 */
	private volatile boolean isDestroyed = false;

	@Background
	public void initBanners() {
		// The base setup must run before getBaseUrl, getBaseParams or the inherited cookie are
		// used below.
		super.init();
		appContext = (BaseApplication) getApplication();
		// Marked @Background, so AndroidAnnotations runs it on its own thread and the banner load
		// does not wait for the profile to arrive.
		asyncLoadUser();// 异步加载用户信息
		loadSheBaoAndGjjCitys();
		while (!loadBannerByServer()) {// 下载并保存图片到内存方便对比，查看是否更新，并设置为ImageView对象为内容
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		sendBannerBroadcast();
		// The first load already broadcast whatever it found, so the change flag is reset before
		// the periodic cycle starts comparing.
		isNewBanner = false;
		try {
			Thread.sleep(180000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		downLoadAppLoad();
		// Keeps refreshing banners every 3 minutes until the service is destroyed.
		asyncUpdateBannerByServer();// 异步更新广告
	}

	/**
	 * Each request has its own try block, so a failed housing-fund request still lets the
	 * social-insurance request run. A failure leaves the previous area list in the application
	 * unchanged.
	 */
	private void loadSheBaoAndGjjCitys() {
		try {
			String url = super.getBaseUrl() + "/gjj/areas";
			Map<String, String> params = super.getBaseParams();
			String result = HttpUtils.doPost(url, params, cookie);
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("areas") != null) {
					List<UserGjjArea> areas = JSONUtils.fromJson(JSONUtils
							.getData(result).get("areas").toString(),
							new TypeToken<List<UserGjjArea>>() {
							});
					appContext.setGjjCitys(areas);
				}
			}
		} catch (Exception e) {
		}
		try {
			String url = super.getBaseUrl() + "/shebao/areas";
			Map<String, String> params = super.getBaseParams();
			String result = HttpUtils.doPost(url, params, cookie);
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("areas") != null) {
					List<UserSheBaoArea> areas = JSONUtils.fromJson(JSONUtils
							.getData(result).get("areas").toString(),
							new TypeToken<List<UserSheBaoArea>>() {
							});
					appContext.setSheBaoCitys(areas);
				}
			}
		} catch (Exception e) {
		}
	}

	@Background
	public void asyncLoadUser() {
		// Without a session cookie the profile request is skipped entirely; otherwise it is
		// retried every 5 seconds until it succeeds.
		if (cookie != null) {
			while (!loadUserInfo()) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * //用户信息加载
	 */
	private synchronized boolean loadUserInfo() {
		// Stays false on any exception, including a response missing "about" or "userInfo", which
		// makes asyncLoadUser retry. Fields assigned before such an exception keep their new
		// values.
		boolean loadInfo = false;
		try {
			String url = super.getBaseUrl() + "/about/index";
			Map<String, String> params = super.getBaseParams();
			String result = HttpUtils.doPost(url, params, cookie);
			if (JSONUtils.isSuccess(result)) {
				// 设置APP内置属性
				appContext.setAppIndex(JSONUtils.fromJson(JSONUtils.getData(result).get("about").toString(), AppIndex.class));
				appContext.setUserInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userInfo").toString(), UserInfo.class));
				if (JSONUtils.getData(result).get("dkRateInfo") != null) {
					appContext.setDkRateInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("dkRateInfo").toString(), DKRateInfo.class));
				} else {
					// Optional sections that are absent are cleared to null rather than left stale
					// from an earlier load.
					appContext.setDkRateInfo(null);
				}
				if (JSONUtils.getData(result).get("userGjjInfo") != null) {
					appContext.setDefaultUserGjjInfo(JSONUtils.fromJson( JSONUtils.getData(result).get("userGjjInfo").toString(), UserGjjInfo.class));
				} else {
					appContext.setDefaultUserGjjInfo(null);
				}
				if (JSONUtils.getData(result).get("userGjjInfos") != null) {
					List<UserGjjInfo> userGjjInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userGjjInfos").toString(), new TypeToken<List<UserGjjInfo>>() {
					});
					appContext.setUserGjjInfos(userGjjInfos);
				} else {
					appContext.setUserGjjInfos(null);
				}
				if (JSONUtils.getData(result).get("userSheBaoInfo") != null) {
					appContext.setDefaultUserSheBaoInfo(JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(),UserSheBaoInfo.class));
				} else {
					appContext.setDefaultUserSheBaoInfo(null);
				}
				if (JSONUtils.getData(result).get("userSheBaoInfos") != null) {
					List<UserSheBaoInfo> usershebaoInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(), new TypeToken<List<UserSheBaoInfo>>() {
					});
					appContext.setUserSheBaoInfos(usershebaoInfos);
				} else {
					appContext.setUserSheBaoInfos(null);
				}
				if (JSONUtils.getData(result).get("userPbcInfo") != null) {
					appContext.setDefaultUserPbcInfo(JSONUtils.fromJson( JSONUtils.getData(result).get("userPbcInfo").toString(), UserPbcInfo.class));
				} else {
					appContext.setDefaultUserPbcInfo(null);
				}
				if (JSONUtils.getData(result).get("userPbcInfos") != null) {
					List<UserPbcInfo> userPbcInfos = JSONUtils.fromJson(JSONUtils.getData(result).get("userPbcInfos").toString(), new TypeToken<List<UserPbcInfo>>() {
					});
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
				loadInfo = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadInfo;
	}

	private void downLoadAppLoad() {
		try {
			String url = super.getBaseUrl() + "/about/index";
			Map<String, String> params = super.getBaseParams();
			// This request sends no cookie, and only the "about" section is used, to find the
			// launch picture.
			String result = HttpUtils.doPost(url, params);
			if (JSONUtils.isSuccess(result)) {
				AppIndex appIndex = new Gson().fromJson(JSONUtils.getData(result).get("about").toString(), AppIndex.class);
				if (appIndex != null && appIndex.getAppLoadPicture() != null) {
					loadAppPicture(appIndex.getAppLoadPicture());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAppPicture(AppLoadPicture loadPicture) {
		// Preferences map a signature to the saved file path. The picture is fetched again when no
		// path is stored, the file is gone, or the file's MD5 no longer equals the signature.
		String picturePath = (String) SPUtils.get(this, loadPicture.getSignVersion(),"");// 查看服务器返回的图片签名，判断更新
		File file = new File(picturePath);
		boolean loadPictureFlag = StringUtils.isEmpty(picturePath) || !file.exists() || !loadPicture.getSignVersion().equals( MD5FileUtils.getMd5ByFile(file));
		if (loadPictureFlag) {
			picturePath = BaseApplication.getLoadPicturePath() + File.separator + loadPicture.getName();
			// Rejects names that would resolve outside the picture folder, such as names
			// containing "..".
			if (!isInsideFolder(BaseApplication.getLoadPicturePath(), picturePath)) {
				throw new ServiceException("loadAboutIndex pictrueSign name is invalid","图片名称无效");
			}
			String downLoadUrl = super.getBaseUrl() + loadPicture.getUrl();
			if (HttpUtils.downLoadAndSaveFileToFile(downLoadUrl,picturePath) == null) {
				// Thrown into downLoadAppLoad's catch, so a failed download is only logged and
				// nothing is recorded in preferences.
				throw new ServiceException("loadAboutIndex pictrueSign is fail","下载并保存图片失败");
			} else {
				SPUtils.put(this, loadPicture.getSignVersion(), picturePath);
			}
		}
	}

	private void sendBannerBroadcast() {
		appContext.setBannerActivity(bannerActivity);
		appContext.setBannerBitmaps(bannerBitmaps);
		// 设置不支持加载
		appContext.setBannerIsLoad(false);
		// Only a flag travels in the intent; receivers take the bitmaps and actions from the
		// application object set just above.
		intent = new Intent();
		intent.setAction(BANNER_INTENT_ACTION);
		intent.putExtra("bannerBitmaps", true);
		sendBroadcast(intent);
	}

	private void asyncUpdateBannerByServer() {
		// The flag is checked once per cycle, so the loop may run up to one more 3-minute sleep
		// and load after the service is destroyed. Interrupts are ignored.
		while (!isDestroyed) {
			try {
				Thread.sleep(180000);
			} catch (InterruptedException e) {
			}
			boolean loaded = loadBannerByServer();
			// Broadcast only when the whole list loaded, is non-empty and something changed.
			if (loaded && bannerBitmaps != null && bannerBitmaps.size() > 0 && isNewBanner) {
				sendBannerBroadcast();
			}
			isNewBanner = false;
		}
	}

	private boolean loadBannerByServer() {
		boolean loadInfo = false;
		try {
			String url = super.getBaseUrl() + "/main/loadBanner";
			Map<String, String> params = super.getBaseParams();
			// Any exception from parsing or from doImageView, including its failed-download
			// ServiceException, is caught here and reported as false.
			String result = HttpUtils.doPost(url, params);
			if (JSONUtils.isSuccess(result)) {
				JsonElement banners = JSONUtils.getData(result).get("banners");
				List<ADBanner> bannerList = new Gson().fromJson(banners, new TypeToken<List<ADBanner>>() {
				}.getType());
				// 下载资源
				doImageView(bannerList);
				loadInfo = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadInfo;
	}

	private synchronized void doImageView(List<ADBanner> bannerList) {
		// The count comparison only applies after a previous load. For example, going from 3
		// cached banners to 4 sets the flag even if all 4 images are already on disk. An empty
		// list never sets it this way.
		if (bannerBitmaps != null && bannerList.size() != bannerBitmaps.size() && bannerList.size() != 0) {
			isNewBanner = true;
		}
		// Both lists are rebuilt from scratch on each call, so their indices stay aligned.
		bannerActivity = new ArrayList<Map<String, String>>();
		bannerBitmaps = new ArrayList<Bitmap>();
		for (ADBanner banner : bannerList) {
			String bannerPath = (String) SPUtils.get(this, banner.getSignVersion(), "");
			File bmpFile = new File(bannerPath);
			boolean isCached = !StringUtils.isEmpty(bannerPath)&& bmpFile.exists()&& banner.getSignVersion().equals(MD5FileUtils.getMd5ByFile(bmpFile));
			if (!isCached) {
				bannerPath = BaseApplication.getImageCacheRoot() + File.separator + banner.getName();
				if (!isInsideFolder(BaseApplication.getImageCacheRoot(), bannerPath)) {
					throw new ServiceException("doImageView banner name is invalid","图片名称无效");
				}
				String url = super.getBaseUrl() + banner.getUrl();
				// Absolute URLs, including https, are used as they are; any other value is treated
				// as a path on the base server.
				if (banner.getUrl().startsWith("http")) {
					url = banner.getUrl();
				}
				boolean downloaded = HttpUtils.downLoadAndSaveFile(url, bannerPath);
				if (downloaded) {
					isNewBanner = true;
					SPUtils.put(this, banner.getSignVersion(), bannerPath);
				} else {
					// One failed image aborts the whole list, so the caller reports failure and
					// the cycle is retried later.
					throw new ServiceException("doImageView banner is fail","下载并保存图片失败");
				}
			}
			Map<String, String> activityMaps = new HashMap<String, String>();
			activityMaps.put(banner.getActionActivity(), banner.getActionUrl());
			bannerActivity.add(activityMaps);
			// decodeFile returns null for a file it cannot decode, so the list may hold null
			// entries.
			bannerBitmaps.add(BitmapFactory.decodeFile(bannerPath));
		}
	}

	/**
	 * Both paths are canonicalised so that ".." and symbolic links are resolved before comparing.
	 * With folder "/cache", name "a.png" gives "/cache/a.png", which passes. "../a.png" gives
	 * "/a.png", which fails, and an empty name resolves to "/cache" itself, which also fails. I/O
	 * errors count as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// getCanonicalPath drops the trailing separator, so one is added back. This stops a
			// sibling such as "/cache2/x" from matching "/cache".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command launches initBanners; its refresh loop ends once the
		// service is destroyed.
		if (!isStarted) {
			isStarted = true;
			initBanners();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Set before the superclass call so the background loop sees the stop request as early as
		// possible.
		isDestroyed = true;
		super.onDestroy();
	}
}
