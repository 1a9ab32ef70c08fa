/*
 * Read-only model of one comment on a post: author, time, like count and text. Its replies are
 * typed as a HibernatePage of TopicDiscussSecond rather than a plain List, so code reading them
 * goes through that page type.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;
import com.melsarix.ka.android.base.domain.HibernatePage;

import java.util.Date;

/**
 * 帖子的评论
 */
public class TopicDiscuss extends BaseModel {

	private static final long serialVersionUID = -4501726180998804312L;

	/** 主键 */
	private long id;

	/** 评论用户ID */
	private long userId;

	/** 评论用户名 */
	private String userName;

	/** 评论时间 */
	private Date createDate;

	/** 点赞数 */
	private int praiseCount;

	/** 评论内容 */
	private String content;

	/** 评论下的回复 */
	private HibernatePage<TopicDiscussSecond> tdsList;

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public String getContent() {
		return content;
	}

	public HibernatePage<TopicDiscussSecond> getTdsList() {
		return tdsList;
	}

}
