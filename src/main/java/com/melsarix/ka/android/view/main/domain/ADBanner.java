package com.melsarix.ka.android.view.main.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 首页广告图
 */
public class ADBanner extends BaseModel {

	private static final long serialVersionUID = 2018824875881852956L;

	/** 图片签名（图片文件的MD5） */
	private String signVersion;

	/** 图片文件名 */
	private String name;

	/** 图片地址（http开头为完整地址，否则相对服务器地址） */
	private String url;

	/** 点击后打开的Activity类名 */
	private String actionActivity;

	/** 点击后传给Activity的toUrl */
	private String actionUrl;

	public String getSignVersion() {
		return signVersion;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getActionActivity() {
		return actionActivity;
	}

	public String getActionUrl() {
		return actionUrl;
	}

}
