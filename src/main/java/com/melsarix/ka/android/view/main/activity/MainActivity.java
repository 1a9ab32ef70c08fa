/*
 * Runs the app's home screen. After view injection it starts a one-time Baidu network location
 * request, sizes a banner pager, wires the feature tiles, the sign-in badge and the footer tabs,
 * and asks the `MainService` bean to build the banner unless the application context marks it
 * loaded. A broadcast receiver repeats that banner setup when a broadcast reports the bitmaps
 * ready. `@Background` methods post to the server for the baike index and the daily sign-in, then
 * hand their results to `@UiThread` methods that add rows or update the badge. The badge is
 * re-read from the shared application context on resume and on return from other activities.
 * `onDestroy` releases the receiver, the banner loop, the location client and the picture service.
 */
package com.melsarix.ka.android.view.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.DateUtils;
import com.melsarix.ka.android.util.FileUtils;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.bbs.domain.GuaZiInfo;
import com.melsarix.ka.android.view.bbs.domain.GuaZiRecord;
import com.melsarix.ka.android.view.common.activity.H5Activity_;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;
import com.melsarix.ka.android.view.main.domain.BaiKeInfo;
import com.melsarix.ka.android.view.main.service.MainService;
import com.melsarix.ka.android.view.main.service.PictureService_;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcRegisterFirstActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportApplyAcitvity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportSuccessActvity_;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;
import com.melsarix.ka.android.view.tool.activity.ToolDKActivity_;
import com.melsarix.ka.android.view.tool.activity.ToolGZActivity_;
import com.melsarix.ka.android.view.user.activity.MeActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

	/**
	 * Shows "..." from `init` until the location listener writes a city into it.
	 */
	@ViewById
	TextView location;

	@ViewById
	LinearLayout mainIndexLayout;

	@ViewById
	LinearLayout mainQueryLayout;

	@ViewById
	LinearLayout mainMeLayout;

	@ViewById
	ImageButton mainIndex;

	@ViewById
	ImageButton mainQuery;

	@ViewById
	ImageButton mainMe;

	/**
	 * Together with `signImage`, shows either today's balance with the `guazi_red` image or, after
	 * a sign-in that did not complete, the "签到" text with the `main_sign` image.
	 */
	@ViewById
	TextView signStatus;

	@ViewById
	ImageView signImage;

	@ViewById
	LinearLayout signLayout;

	@ViewById
	RelativeLayout mainHeader;

	@ViewById
	WebView mainView;

	/**
	 * `loadBaiKeData` appends one row plus a divider per item to this container and never clears
	 * it, so each call adds rows below the existing ones.
	 */
	@ViewById
	LinearLayout mainBaiKeIndex;

	@Bean
	ToastUtils toastUtils;

	@Bean
	MainService mainService;

	/**
	 * Stays null if constructing the client in `init` throws, which is why `onDestroy` checks it
	 * before stopping.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Created as a field so the same instance that `init` registers is the one `onDestroy`
	 * unregisters.
	 */
	public BDLocationListener myListener = new MyLocationListener();

	@AfterViews
	public void init() {

		Log.i("s Date 0", DateUtils.getCurrentDate("HH:mm:ss SSS") + "");
		super.init();

		location.setText("...");

		// The location setup is wrapped in a try block so an SDK failure only leaves the label at
		// "..." and `appContext` without a city, instead of aborting the rest of `init`.
		try {
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			// `initLocation` must run before `start` so that its options are set on the client
			// before locating begins.
			initLocation();
			mLocationClient.start();
			mLocationClient.requestLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Gives the header focus at launch so that no other focusable view on the screen takes
		// initial focus.
		mainHeader.setFocusable(true);
		mainHeader.requestFocus();

		setBannerParams();
		addClickEvents();

		// When the application flag is already set, `init` makes no banner call of its own. The
		// receiver registered below calls `initBannerPage` only when a broadcast carries
		// `bannerBitmaps=true`.
		if (!appContext.isBannerIsLoad()) {
			mainService.initBannerPage();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melsarix.ka.banner");
		// Registered here and unregistered in `onDestroy`; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws `IllegalArgumentException`.
		registerReceiver(bannerReceiver, intentFilter);

		// Position 0 marks the home tab as checked and the other two as unchecked.
		setCheckedFootButton(0);
		Log.i("s Date 1", DateUtils.getCurrentDate("HH:mm:ss SSS") + "");

		initData();
		// Returns at once, because the generated subclass runs the `@Background` method on a
		// worker thread.
		loadBaiKeIndex();
	}

	/**
	 * Reads the sign-in info cached on `appContext` and changes the badge only when the last sign
	 * date is today; otherwise it leaves whatever the badge currently shows. It is called from
	 * `init`, `onResume` and `onActivityResult`.
	 */
	private void initData() {
		GuaZiInfo guaZiInfo =  appContext.getGuaZiInfo();
		Log.i("guaZiInfo===", "" + guaZiInfo);
		if (guaZiInfo != null) {
			if (DateUtils.isTodayTime(guaZiInfo.getLastSignDate())) {
				signStatus.setText(guaZiInfo.getBalance() + "");
				signImage.setImageResource(R.drawable.guazi_red);
			}
		}

	}

	@Background
	public void loadBaiKeIndex() {
		// Rows are added only when the response reports success and its data contains "baikes".
		// Any exception, including a network or parse failure, is printed, and the list stays
		// empty.
		String url = super.getBaseUrl() + "/baike/baiKeIndex";
		try {
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("baikes") != null) {
					List<BaiKeInfo> baikes = JSONUtils.fromJson(JSONUtils.getData(result).get("baikes").toString(),
							new TypeToken<List<BaiKeInfo>>() {
							});
					loadBaiKeData(baikes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread because it creates and attaches views. Each item becomes a
	 * horizontal row: a 160×120 thumbnail, then a column holding the title and a tag image, then a
	 * divider. All sizes and paddings are raw pixels.
	 */
	@UiThread
	public void loadBaiKeData(List<BaiKeInfo> baikes) {
		for (int i = 0; i < baikes.size(); i++) {
			final BaiKeInfo baiKeInfo = baikes.get(i);
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setPadding(22, 14, 22, 30);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundResource(R.drawable.linearlayout_touch);

			final ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams imageViewparams = new LinearLayout.LayoutParams(160, 120);
			imageView.setLayoutParams(imageViewparams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imageUrl = baiKeInfo.getHeaderImageUrl();
			// Takes everything after the last slash. For example, an image URL ending in
			// "/img/a.jpg" gives "a.jpg", and a URL with no slash gives the whole string, because
			// `lastIndexOf` returns -1 and -1 plus 1 is 0. Two URLs that end in the same name
			// therefore map to one cache file.
			final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			String filePath = BaseApplication.getImageCacheRoot() + "/" + fileName;
			Bitmap cachedImage = ImageFactory.decodeFile(filePath, 80);
			// A null bitmap means nothing usable was decoded from the cache path, so the thumbnail
			// is fetched through `ImageLoader` instead.
			if (cachedImage == null) {
				// Only the start and completion callbacks are overridden. If the load fails, the
				// thumbnail keeps the grey background set at start, and nothing is passed to
				// `saveBbsCacheFile`.
				ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageView.setBackgroundColor(Color.parseColor("#e0e0e0"));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
						FileUtils.saveBbsCacheFile(loadedImage, fileName);
					}
				});
			} else {
				imageView.setImageBitmap(cachedImage);
			}

			LinearLayout textLayout = new LinearLayout(this);
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.setMargins(36, 0, 0, 0);
			textLayout.setLayoutParams(textLayoutParams);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			TextView textView = new TextView(this);
			LinearLayout.LayoutParams textViewparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewparams.setMargins(0, 0, 0, 20);
			textView.setLayoutParams(textViewparams);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setTextSize(16);
			textView.setText(baiKeInfo.getTitle());

			ImageView tagImageView = new ImageView(this);
			LinearLayout.LayoutParams tagImageParams = new LinearLayout.LayoutParams(100, 50);
			tagImageView.setLayoutParams(tagImageParams);
			tagImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The literals are compared on the left, so a null tag does not throw and falls
			// through to the `main_baike_tag_hot` image, like any unlisted tag.
			if ("社保".equals(baiKeInfo.getTag())) {
				tagImageView.setImageResource(R.drawable.main_baike_tag_sb);
			} else if ("公积金".equals(baiKeInfo.getTag())) {
				tagImageView.setImageResource(R.drawable.main_baike_tag_gjj);
			} else if ("征信".equals(baiKeInfo.getTag())) {
				tagImageView.setImageResource(R.drawable.main_baike_tag_zx);
			} else {
				tagImageView.setImageResource(R.drawable.main_baike_tag_hot);
			}

			textLayout.addView(textView);
			textLayout.addView(tagImageView);

			linearLayout.addView(imageView);
			linearLayout.addView(textLayout);

			// A full-width view one pixel high, used as the divider under each row.
			View view = new View(this);
			ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(layoutparams);
			view.setBackgroundColor(Color.parseColor("#E2E6E9"));

			mainBaiKeIndex.addView(linearLayout);
			mainBaiKeIndex.addView(view);

			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> params = new HashMap<>();
					// Appends the current time in milliseconds, so each click builds a different
					// URL even for the same `baiKeId`.
					params.put("toUrl", MainActivity.this.getBaseUrl() + "/baike/baiKeInfo?baiKeId="
							+ baiKeInfo.getId() + "&t=" + System.currentTimeMillis());
					doActivity(H5Activity_.class, params, false);
				}
			});

		}
	}

	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// The default city stays "北京" unless the result type is network location. If `getCity`
			// returns null, `replace` throws, the empty catch swallows it, and the default is
			// kept.
			String city = "北京";
			try {
				if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
					// `replace` removes every "市" in the name, not only a trailing one.
					city = bdLocation.getCity().replace("市", "");
				}
			} catch (Exception e) {
			}

			MainActivity.this.location.setText(city);
			// Stores the city on the shared application context, so other screens read the same
			// value that this label shows.
			MainActivity.this.appContext.setCity(city);
		}
	}

	private void initLocation() {
		LocationClientOption locationOption = new LocationClientOption();
		// Requests network-only positioning in battery-saving mode, since GPS is switched off by
		// `setOpenGps(false)`. Address information is requested because the listener reads the
		// city from the result.
		locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		locationOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		locationOption.setScanSpan(0);// 设置发起定位请求的间隔，单位ms
		locationOption.setIsNeedAddress(true);// 设置是否需要地址信息
		locationOption.setOpenGps(false);// 设置是否使用gps
		locationOption.setLocationNotify(false);// 设置是否当gps有效时按照1S/1次频率输出GPS结果
		locationOption.setIsNeedLocationDescribe(false);// 设置是否需要位置语义化结果
		locationOption.setIsNeedLocationPoiList(false);// 设置是否需要POI结果
		locationOption.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位SDK的进程
		locationOption.SetIgnoreCacheException(true);// 设置是否收集CRASH信息
		locationOption.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(locationOption);
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent filter admits only this action. Within it, a missing "bannerBitmaps"
			// extra reads as false, so such a broadcast changes nothing.
			if (intent.getAction().equals("com.melsarix.ka.banner")) {
				boolean bitmapsReady = intent.getBooleanExtra("bannerBitmaps", false);
				if (bitmapsReady) {
					mainService.initBannerPage();
				}
			}
		}

	};

	/**
	 * 广告基本显示
	 */
	@SuppressWarnings("deprecation")
	private void setBannerParams() {
		// Sizes the pager to the full screen width and 2/11 of the screen height using integer
		// arithmetic. For example, a height of 1920 pixels gives 3840 / 11 = 349 pixels.
		RelativeLayout bannerPagerLayout = (RelativeLayout) findViewById(R.id.bannerPagerLayout);
		ViewPager bannerPage = new ViewPager(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		bannerPage.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels * 2 / 11));
		bannerPagerLayout.addView(bannerPage);
	}

	/**
	 * 点击事件
	 */
	private void addClickEvents() {
		/**
		 * 征信报告
		 */
		LinearLayout mainContextZX = (LinearLayout) findViewById(R.id.mainContextZX);
		// Routes by the default credit-report record. With no record the user goes to
		// registration; with a status in `BEFORE_ANSWER`, to login; with status `ANSWER`, to the
		// report application screen; with any other status, to the success screen.
		mainContextZX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.this.appContext.getDefaultUserPbcInfo() != null) {
					if (PbcInfoStatus.BEFORE_ANSWER.contains(MainActivity.this.appContext.getDefaultUserPbcInfo().getStatus())) {
						MainActivity.this.doActivity(PbcLoginActivity_.class, false);
					} else if (MainActivity.this.appContext.getDefaultUserPbcInfo().getStatus() == PbcInfoStatus.ANSWER) {
						MainActivity.this.doActivity(PbcReportApplyAcitvity_.class, false);
					} else {
						MainActivity.this.doActivity(PbcReportSuccessActvity_.class, false);
					}
				} else {
					MainActivity.this.doActivity(PbcRegisterFirstActivity_.class, false);
				}
			}
		});

		/**
		 * 公积金
		 */
		LinearLayout mainContextGJJ = (LinearLayout) findViewById(R.id.mainContextGJJ);
		mainContextGJJ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the main screen if a default record is cached on `appContext`, and the
				// login screen if it is not; the social-insurance tile below follows the same
				// rule.
				if (MainActivity.this.appContext.getDefaultUserGjjInfo() != null) {
					MainActivity.this.doActivity(GjjMainActivity_.class, false);
				} else {
					MainActivity.this.doActivity(GjjLoginActivity_.class, false);
				}

			}
		});

		/**
		 * 社保
		 */
		LinearLayout mainContextSB = (LinearLayout) findViewById(R.id.mainContextSB);
		mainContextSB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.this.appContext.getDefaultUserSheBaoInfo() != null) {
					MainActivity.this.doActivity(SheBaoMainActivity_.class, false);
				} else {
					MainActivity.this.doActivity(SheBaoLoginActivity_.class, false);
				}
			}
		});

		/**
		 * 工具
		 */
		LinearLayout mainContextGS = (LinearLayout) findViewById(R.id.mainContextGS);
		mainContextGS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.doActivity(ToolGZActivity_.class, false);
			}
		});

		/**
		 * 工具-贷款
		 */
		LinearLayout mainContextDK = (LinearLayout) findViewById(R.id.mainContextDK);
		mainContextDK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.doActivity(ToolDKActivity_.class, false);
			}
		});

		/**
		 * 签到
		 */
		signLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no user cached the click does nothing, and a guest only sees a toast. If
				// today's sign-in is already recorded, the badge is refreshed. Otherwise the
				// layout is made unclickable until `updateSignUi` runs, so repeated taps cannot
				// send duplicate sign-in posts.
				if (MainActivity.this.appContext.getUserInfo() != null) {
					if (MainActivity.this.appContext.getUserInfo().getUserStatus() == UserInfo.UserStatus.GUEST) {
						MainActivity.this.toastUtils.showToast("请先注册账号");
					} else {
						GuaZiInfo guaZiInfo =  MainActivity.this.appContext.getGuaZiInfo();
						if (guaZiInfo != null && DateUtils.isTodayTime(guaZiInfo.getLastSignDate())) {
							MainActivity.this.toastUtils.showToast("今日已签到");
							MainActivity.this.signStatus.setText(MainActivity.this.appContext.getGuaZiInfo().getBalance() + "");
							MainActivity.this.signImage.setImageResource(R.drawable.guazi_red);
						} else {
							MainActivity.this.signStatus.setText("签到中");
							MainActivity.this.signLayout.setClickable(false);
							signToday();
						}
					}
				}

			}
		});

		/**
		 * 查询
		 */
		mainQueryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, QueryMainActivity_.class);
				startActivity(intent);
				// Passing 0 for both animations switches tabs without a transition animation; the
				// "me" tab below does the same.
				overridePendingTransition(0, 0);
			}
		});

		/**
		 * 我
		 */
		mainMeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MeActivity_.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

	}
	
	@Background
	public void signToday() {
		 
		// Runs on a worker thread. `guaZiRecord` stays null unless the response carries both
		// "guaZiInfo" and "guaZiRecord".
		String url = super.getBaseUrl() + "/guazi/sign";
		GuaZiRecord guaZiRecord = null;
		try {
			String result = HttpUtils.doPost(url, super.getBaseParams(), cookie);
			if (JSONUtils.isSuccess(result)) {
				if (JSONUtils.getData(result).get("guaZiInfo") != null) {
					GuaZiInfo guaZiInfo = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiInfo").toString(),
							GuaZiInfo.class);
					appContext.setGuaZiInfo(guaZiInfo);

					if (JSONUtils.getData(result).get("guaZiRecord") != null) {
						guaZiRecord = JSONUtils.fromJson(JSONUtils.getData(result).get("guaZiRecord").toString(),
								GuaZiRecord.class);
					}
				} else {
					// A successful response with no "guaZiInfo" clears the cached info, so
					// `updateSignUi` resets the badge to the unsigned state.
					appContext.setGuaZiInfo(null);
				}

			} else {
				// On a failure response the cached info is left as it was, and the server's
				// message is shown.
				toastUtils.showToast(JSONUtils.getMessage(result));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	finally {
			// Runs in `finally` so that, even after an exception, the UI is updated and
			// `signLayout` becomes clickable again.
			updateSignUi(guaZiRecord);
		}
	}

 	@UiThread
	public void updateSignUi(GuaZiRecord guaZiRecord) {
		// Judges success from the cached info's last sign date, not from the response itself. For
		// example, a record whose change amount is 5 gives the toast "+5颗瓜子"; with no record, the
		// plain success toast is shown instead.
		GuaZiInfo guaZiInfo = appContext.getGuaZiInfo();
		if (guaZiInfo != null && DateUtils.isTodayTime(guaZiInfo.getLastSignDate())) {
			signStatus.setText(guaZiInfo.getBalance() + "");
			signImage.setImageResource(R.drawable.guazi_red);
			if (guaZiRecord != null) {
				toastUtils.showToast("+" + guaZiRecord.getChangeAmount() + "颗瓜子", true);
			} else {
				toastUtils.showToast("签到成功");
			}
		} else {
			signStatus.setText("签到");
			signImage.setImageResource(R.drawable.main_sign);
		}
		// Re-enables the clicks that the sign-in handler disabled, on every path through this
		// method.
		this.signLayout.setClickable(true);
	}

	/**
	 * 设置脚部按钮的选中
	 * 
	 * @param position
	 */
	private void setCheckedFootButton(int position) {
		// Position 0 checks the home tab, 1 the query tab and 3 the "me" tab; 2 leaves all three
		// unchecked. Any other value changes nothing.
		switch (position) {
		case 0: {
			mainIndex.setImageResource(R.drawable.main_foot_index_check);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(this.getResources().getColor(R.color.main_checked));
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(this.getResources().getColor(R.color.main_unchecked));
			break;
		}
		case 1: {
			mainQuery.setImageResource(R.drawable.main_foot_query_check);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(this.getResources().getColor(
					R.color.main_checked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(this.getResources().getColor(R.color.main_unchecked));
			break;
		}
		case 2: {
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(this.getResources().getColor(R.color.main_unchecked));
			break;
		}
		case 3: {
			mainMe.setImageResource(R.drawable.main_foot_me_check);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(this.getResources().getColor(R.color.main_checked));
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(this.getResources().getColor(
					R.color.main_unchecked));
			break;
		}
		}
	}

	/**
	 * Bound to the `mainIndex` button by its name. It only sets the checked image and leaves the
	 * text colours and the other tabs unchanged.
	 */
	@Click
	public void mainIndex() {
		mainIndex.setImageResource(R.drawable.main_foot_index_check);
	}

	/**
	 * 回调函数，接收其他activity返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the badge when returning from an activity that may have changed the cached
		// sign-in info.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// `onResume` also runs right after the first `init`, so `initData` runs twice when the
		// screen opens.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases everything set up by `init`: the receiver registered there, the banner loop,
		// and the location listener and client, if the client was created.
		unregisterReceiver(bannerReceiver);
		// The banner loop and the location client end with this activity.
		mainService.stopRunBanner();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		Intent intent = new Intent(this, PictureService_.class);
		// `stopService` returns false without throwing if `PictureService_` is not running.
		stopService(intent);
	}
}
