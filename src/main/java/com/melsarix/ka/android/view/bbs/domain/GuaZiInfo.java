/*
 * Read-only holder for a user's GuaZi balance, kept as a whole-number long, and the Date of the
 * last sign-in; no setters are declared.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.util.Date;

/**
 * 用户的瓜子信息（余额、最后签到时间）
 */
public class GuaZiInfo extends BaseModel {

	private static final long serialVersionUID = 6244292836248250029L;

	/** 瓜子余额 */
	private long balance;

	/** 最后一次签到时间 */
	private Date lastSignDate;

	public long getBalance() {
		return balance;
	}

	public Date getLastSignDate() {
		return lastSignDate;
	}

}
