/*
 * Home banner that reuses AppLoadPicture's signature, name and url, and adds a click target: an
 * Activity class name plus the toUrl it receives.
 */
package com.melsarix.ka.android.view.main.domain;

/**
 * 首页广告图: 图片字段同启动页图片 (url 以http开头时为完整地址), 另有点击动作
 */
public class ADBanner extends AppLoadPicture {

	private static final long serialVersionUID = 2018824875881852956L;

	/** 点击后打开的Activity类名 */
	private String actionActivity;

	/** 点击后传给Activity的toUrl */
	private String actionUrl;

	public String getActionActivity() {
		return actionActivity;
	}

	public String getActionUrl() {
		return actionUrl;
	}

}
