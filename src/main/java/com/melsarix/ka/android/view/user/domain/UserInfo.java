/*
 * Profile of the current user: name, status, avatar file name, mobile, email and email binding
 * state. The two nested enums give the allowed states: UserStatus separates guests from registered
 * users, and EmailStatus tells whether an email is bound.
 */
package com.melsarix.ka.android.view.user.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 用户信息
 */
public class UserInfo extends BaseModel {

	private static final long serialVersionUID = -1205961937024206636L;

	/** 用户名 */
	private String userName;

	/** 用户状态 */
	private UserStatus userStatus;

	/** 头像文件名 */
	private String avatatPath;

	/** 手机号 */
	private String mobile;

	/** 邮箱 */
	private String email;

	/** 邮箱绑定状态 */
	private EmailStatus emailStatus;

	public String getUserName() {
		return userName;
	}

	public UserStatus getUserStatus() {
		return userStatus;
	}

	public String getAvatatPath() {
		return avatatPath;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public EmailStatus getEmailStatus() {
		return emailStatus;
	}

	/**
	 * 用户状态：GUEST 为游客，NORMAL 为注册用户。
	 * toString() 即常量名，用作小米推送别名的分类。
	 */
	public enum UserStatus {
		GUEST,
		NORMAL
	}

	/**
	 * 邮箱绑定状态
	 */
	public enum EmailStatus {
		UN_BIND,
		BIND
	}

}
