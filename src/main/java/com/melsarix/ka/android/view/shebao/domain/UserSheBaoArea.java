/*
 * City offering social-insurance login, with its name and login hint; like UserGjjArea it has
 * setters, and the two classes have the same shape.
 */
package com.melsarix.ka.android.view.shebao.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 社保可登录的城市
 */
public class UserSheBaoArea extends BaseModel {

	private static final long serialVersionUID = -8732546810583064891L;

	/** 城市名称 */
	private String name;

	/** 登录提示 */
	private String loginMsg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginMsg() {
		return loginMsg;
	}

	public void setLoginMsg(String loginMsg) {
		this.loginMsg = loginMsg;
	}

}
