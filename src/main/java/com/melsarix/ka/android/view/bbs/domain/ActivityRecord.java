/*
 * Holds one lottery (activity) result: only the id of the won activity product is kept, and it can
 * be read but not set here.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 活动（抽奖）记录
 */
public class ActivityRecord extends BaseModel {

	private static final long serialVersionUID = 7628092217665610965L;

	/** 抽中的活动奖品ID */
	private long activityProductId;

	public long getActivityProductId() {
		return activityProductId;
	}

}
