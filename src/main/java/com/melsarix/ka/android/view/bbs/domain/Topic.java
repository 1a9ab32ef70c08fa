/*
 * Read-only model of a forum post: author, title, body, images, tags, counts and creation date.
 * Several fields pack lists or flags into plain types: image addresses and tags are
 * comma-separated strings, and the essence mark is an int in which only 1 has a defined meaning.
 * When a Topic is passed to H5Activity as the "topic" extra, its content is used as a page address
 * instead of body text.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.util.Date;

/**
 * 帖子
 */
public class Topic extends BaseModel {

	private static final long serialVersionUID = -1487754194911992046L;

	/** 主键 */
	private long id;

	/** 发帖用户ID */
	private long userId;

	/** 发帖用户名 */
	private String userName;

	/** 标题 */
	private String title;

	/** 类型（公告行显示在【】中） */
	private String type;

	/** 打开方式 */
	private ActionType actionType;

	/** 是否加精（1为加精） */
	private int isEssence;

	/** 内容 */
	private String content;

	/** 缩略图地址，逗号分隔 */
	private String imageThumUrls;

	/** 大图地址，逗号分隔 */
	private String imageBigUrls;

	/** 标签，逗号分隔 */
	private String tag;

	/** 点赞数 */
	private int praiseCount;

	/** 评论数 */
	private int discussCount;

	/** 发帖时间 */
	private Date createDate;

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public ActionType getActionType() {
		return actionType;
	}

	/**
	 * Compare with 1 rather than treating any non-zero value as marked; the field comment defines
	 * only that value.
	 */
	public int getIsEssence() {
		return isEssence;
	}

	public String getContent() {
		return content;
	}

	public String getImageThumUrls() {
		return imageThumUrls;
	}

	public String getImageBigUrls() {
		return imageBigUrls;
	}

	public String getTag() {
		return tag;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getDiscussCount() {
		return discussCount;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * 帖子的打开方式：H5 用网页打开，其他的打开帖子详情
	 */
	public enum ActionType {
		H5
	}

}
