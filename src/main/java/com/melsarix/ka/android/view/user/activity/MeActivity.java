/*
 * Shows the "Me" tab of the home screen: the user's name and avatar, red-dot hints for updates and
 * messages, and links to profile, messages, feedback, about, login and the other two tabs. init
 * must run after views are bound, and it takes the user from appContext; if none is loaded it
 * relaunches the loading screen and exits the process. Otherwise initData fills the page,
 * addEvents wires the clicks and the footer highlights the Me tab. The update dot and the About
 * click share one SharedPreferences key, and the message dot and the message click share
 * appContext's showMessageRedPoint flag, so visiting those pages clears their dots.
 */
package com.melsarix.ka.android.view.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.BaseActivity;
import com.melsarix.ka.android.base.activity.ToastUtils;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.FileUtils;
import com.melsarix.ka.android.util.ImageFactory;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.util.dialog.SweetAlertDialog;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.main.activity.LoadActivity_;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页的我的页面
 * 
 */
@EActivity(R.layout.activity_me_main)
public class MeActivity extends BaseActivity {

	/**
	 * Path segment put between the CDN base URL and the avatar file name when the avatar is
	 * fetched over the network.
	 */
	private static final String AVARAR_URL = "/avatar/";
	@ViewById
	LinearLayout loginOut;
	@ViewById
	ImageButton mainIndex, mainQuery, mainMe;
	@ViewById
	LinearLayout mainIndexLayout, mainQueryLayout, mainMeLayout;
	@ViewById
	LinearLayout feedBack, about;
	@ViewById
	ImageView heaherGif;
	@ViewById
	LinearLayout meHeader;
	@ViewById
	LinearLayout myMessage;
	@ViewById
	TextView meUserName, goRegister;
	@ViewById
	ImageView showMessageImage, showUpdateImage;
	@Bean
	ToastUtils toastUtils;
	/**
	 * Never assigned or read in this class.
	 */
	SweetAlertDialog uploadDialog;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsarix.ka.android.base.activity.BaseActivity#init()
	 */
	@Override
	@AfterViews
	public void init() {
		super.init();
		UserInfo userInfo = appContext.getUserInfo();
		// Without a loaded user, initData and the click handlers would dereference null, so the
		// app is restarted from the loading screen instead.
		if (userInfo == null) {// 用户信息未加载时重启应用
			toastUtils.showToast("账户信息未加载,即将重启应用加载", true);
			Intent intent = new Intent(MeActivity.this, LoadActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// startActivity is called first so the loading screen is queued before this process
			// ends; nothing after this line runs.
			System.exit(0);
		} else {
			initData();
			addEvents();
			// Index 3 is the Me tab; see setCheckedFootButton.
			setCheckedFootButton(3);
		}
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// Runs on every call, including the refresh from onActivityResult, so the dots follow the
		// current flags.
		showRedPoint();
		UserInfo userInfo = appContext.getUserInfo();
		// 如果是游客就显示游客的版本
		if (UserInfo.UserStatus.GUEST == userInfo.getUserStatus()) {
			// Guest names longer than four characters are cut to four, e.g. "abcdefg" shows as
			// "游客:abcd".
			meUserName.setText("游客:" + (userInfo.getUserName().length() > 4 ? userInfo.getUserName().substring(0, 4) : userInfo.getUserName()));
			heaherGif.setImageResource(R.drawable.me_defalut_header);// 显示默认的头像
			goRegister.setVisibility(View.VISIBLE);
		} else {// 显示用户的信息
			// 隐藏注册提示
			goRegister.setVisibility(View.GONE);
			meUserName.setText(userInfo.getUserName());
			// 当用户的头像路径不为空的时候，去显示用户的头像
			if (!StringUtils.isEmpty(userInfo.getAvatatPath())) {
				// The same local path is used to look for a cached avatar and, after a network
				// load, to save it, so the next visit finds the file on disk.
				final String headerPath = BaseApplication.getHeaderPicturePath() + File.separator + userInfo.getAvatatPath();
				File file = new File(headerPath);
				// 先去SD卡中查找是否存在，如果存在就直接显示
				if (file.exists()) {
					heaherGif.setImageBitmap(ImageFactory.decodeFile(headerPath));
				} else { // sd不存在就从网络上加载
					// E.g. avatar path "u1.png" becomes CDN base + "/avatar/u1.png".
					String headerUrl = super.getCdnUrl() + AVARAR_URL + userInfo.getAvatatPath();
					ImageLoader.getInstance().loadImage(headerUrl, new SimpleImageLoadingListener() {
						/**
						 * 加载用户头像
						 */
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Runs from the image loader's callback, not from initData, so the
							// loading placeholder stays up until this replaces it.
							MeActivity.this.heaherGif.setImageBitmap(loadedImage);
							// Writes the downloaded bitmap to headerPath so that file.exists() is
							// true on the next visit.
							FileUtils.saveFile(loadedImage, headerPath);
						};

						/**
						 * 用户头像加载中
						 */
						@Override
						public void onLoadingStarted(String imageUri, android.view.View view) {
							super.onLoadingStarted(imageUri, view);
							MeActivity.this.heaherGif.setImageResource(R.drawable.image_loading);
						}
					});

				}
			} else {
				// 头像不存在使用默认头像
				heaherGif.setImageResource(R.drawable.me_defalut_header);// 显示默认的头像
			}
		}
	}

	/**
	 * 显示更新和消息的红点提示
	 */
	private void showRedPoint() {
		AppIndex appIndex = appContext.getAppIndex();
		// Turns the installed version into a number by removing the dots, e.g. "1.2.3" becomes
		// 123, so it can be compared with the server version as an integer.
		int nowVersion = Integer.valueOf(super.getVersion().replace(".", ""));
		// One key per server version: once the About page has stored it, the update dot stays
		// hidden until the server reports a newer version and so a new key.
		String key = "showRedPoint." + appIndex.getVersion();
		String versionSp = String.valueOf(SPUtils.get(this, key, ""));
		// E.g. installed 123, server "124" and no stored value gives a visible dot; a stored value
		// or installed >= server hides it.
		if (nowVersion < Integer.valueOf(appIndex.getVersion()) && StringUtils.isEmpty(versionSp)) {
			showUpdateImage.setVisibility(View.VISIBLE);
		} else {
			showUpdateImage.setVisibility(View.GONE);
		}
		// The dot shows only while the server reports a message and the app-wide flag is still
		// empty; the message click sets the flag.
		if (appIndex.isHaveMessage() && StringUtils.isEmpty(appContext.getShowMessageRedPoint())) {
			showMessageImage.setVisibility(View.VISIBLE);
		} else {
			showMessageImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加事件监听器
	 */
	private void addEvents() {
		// 编辑个人信息
		meHeader.setOnClickListener(new View.OnClickListener() {

			// Guests are sent to registration with from=me; registered users go to their profile
			// data page.
			@Override
			public void onClick(View v) {
				// 游客登录
				if (appContext.getUserInfo().getUserStatus() == UserInfo.UserStatus.GUEST) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("from", "me");
					doActivity(RegistActivity_.class, params, false);
				} else {
					doActivity(MeDataActivity_.class, false);
				}
			}
		});
		// 消息提醒
		myMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the flag before opening the message page hides the message dot on the
				// next showRedPoint call.
				appContext.setShowMessageRedPoint("1");
				doActivity(MessageActivity_.class, false);
			}
		});
		// 反馈信息(友盟反馈)
		feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(MeActivity.this);
				agent.startFeedbackActivity();
				// Zero animations switch to the feedback screen without a transition.
				overridePendingTransition(0, 0);
			}
		});
		// 关于我们
		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppIndex appIndex = appContext.getAppIndex();
				String key = "showRedPoint." + appIndex.getVersion();
				// Stores the server version under the same key showRedPoint reads, which hides the
				// update dot from then on.
				SPUtils.put(MeActivity.this, key, appIndex.getVersion());
				doActivity(AboutActivity_.class, false);
			}
		});
		// 退出登录
		loginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("from", "me");
				// Passes from=me, the same marker the guest registration path sends.
				doActivity(LoginActivity_.class, params, false);
			}
		});
		// The home and query footer tabs start their activities without transition animations; the
		// Me tab has no listener because this page is already shown.
		mainIndexLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, MainActivity_.class);
				startActivity(intent);
				overridePendingTransition(0, 0);// 取消切换动画效果
			}
		});
		mainQueryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, QueryMainActivity_.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads name, avatar and dots whenever a started activity returns a result, so profile
		// edits show without restarting this page.
		initData();
	}

	/**
	 * Highlights one footer tab and greys the other two: 0 is home, 1 query, 3 me; 2 leaves all
	 * three unchecked and any other value changes nothing.
	 */
	private void setCheckedFootButton(int index) {
		switch (index) {
		case 0:
			mainIndex.setImageResource(R.drawable.main_foot_index_check);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_checked));
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			break;
		case 1:
			mainQuery.setImageResource(R.drawable.main_foot_query_check);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_checked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			break;
		case 2:
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			mainMe.setImageResource(R.drawable.main_foot_me);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			break;
		case 3:
			mainMe.setImageResource(R.drawable.main_foot_me_check);
			((TextView) findViewById(R.id.mainMeText)).setTextColor(getResources().getColor(R.color.main_checked));
			mainQuery.setImageResource(R.drawable.main_foot_query);
			((TextView) findViewById(R.id.mainQueryText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			mainIndex.setImageResource(R.drawable.main_foot_index);
			((TextView) findViewById(R.id.mainIndexText)).setTextColor(getResources().getColor(R.color.main_unchecked));
			break;
		default:
			break;
		}
	}
}
