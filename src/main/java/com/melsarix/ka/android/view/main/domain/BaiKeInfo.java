/*
 * Read-only entry for the home page encyclopedia list: id, header image address, title, and a tag
 * naming its topic area, such as social insurance, housing fund or credit.
 */
package com.melsarix.ka.android.view.main.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 首页百科
 */
public class BaiKeInfo extends BaseModel {

	private static final long serialVersionUID = 5244188758372536974L;

	/** 主键 */
	private long id;

	/** 标题图片地址 */
	private String headerImageUrl;

	/** 标题 */
	private String title;

	/** 标签（社保/公积金/征信） */
	private String tag;

	public long getId() {
		return id;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

}
