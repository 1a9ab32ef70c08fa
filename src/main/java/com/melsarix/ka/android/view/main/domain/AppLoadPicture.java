/*
 * Launch-screen picture description: the file's MD5 as signVersion, its file name and its
 * server-relative url. ADBanner extends it, so changes here also affect banners.
 */
package com.melsarix.ka.android.view.main.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 启动页图片
 */
public class AppLoadPicture extends BaseModel {

	private static final long serialVersionUID = 1515472844560825964L;

	/** 图片签名（图片文件的MD5） */
	private String signVersion;

	/** 图片文件名 */
	private String name;

	/** 图片地址（相对服务器地址） */
	private String url;

	public String getSignVersion() {
		return signVersion;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
