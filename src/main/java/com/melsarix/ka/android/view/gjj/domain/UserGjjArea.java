/*
 * City offering housing-fund login, with its name and login hints; unlike the read-only models,
 * both fields have setters, so callers can build or edit instances directly.
 */
package com.melsarix.ka.android.view.gjj.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 公积金可登录的城市
 */
public class UserGjjArea extends BaseModel {

	private static final long serialVersionUID = -474252076846151906L;

	/** 城市名称 */
	private String name;

	/** 登录提示，多条以|分隔 */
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
