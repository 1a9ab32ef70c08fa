/*
 * Credit-service account: id, status, login name and password, real name, ID number, last query
 * time, account type and xiGuaScore. The account type reuses UserSheBaoInfo.UserType, so default
 * and ordinary accounts share one enum with the social-insurance accounts. All fields are
 * read-only here, and the password is returned as stored.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;

import java.util.Date;

/**
 * 个人征信账号信息
 */
public class UserPbcInfo extends BaseModel {

	private static final long serialVersionUID = -7618461465592025626L;

	/** 主键 */
	private long id;

	/** 账号状态 */
	private PbcInfoStatus status;

	/** 登录名 */
	private String loginname;

	/** 登录密码 */
	private String password;

	/** 姓名 */
	private String realName;

	/** 身份证号 */
	private String idNo;

	/** 最后查询时间 */
	private Date updateDate;

	/** 账号类型（默认账号/普通帐号） */
	private UserSheBaoInfo.UserType userType;

	/** 西瓜分 */
	private int xiGuaScore;

	public long getId() {
		return id;
	}

	public PbcInfoStatus getStatus() {
		return status;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getPassword() {
		return password;
	}

	public String getRealName() {
		return realName;
	}

	public String getIdNo() {
		return idNo;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public UserSheBaoInfo.UserType getUserType() {
		return userType;
	}

	public int getXiGuaScore() {
		return xiGuaScore;
	}

}
