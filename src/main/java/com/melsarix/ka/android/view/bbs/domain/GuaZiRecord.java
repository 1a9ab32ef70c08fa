/*
 * One change to a user's GuaZi count, such as a sign-in reward, holding only the amount of that
 * change as a long.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 瓜子变动记录（如签到获得的瓜子）
 */
public class GuaZiRecord extends BaseModel {

	private static final long serialVersionUID = 1376453124964450826L;

	/** 本次变动的瓜子数 */
	private long changeAmount;

	public long getChangeAmount() {
		return changeAmount;
	}

}
