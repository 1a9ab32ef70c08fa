/*
 * One reply under a comment, holding the replier's name, the name being replied to and the text;
 * callers must handle answerUserName being empty.
 */
package com.melsarix.ka.android.view.bbs.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 评论下的回复
 */
public class TopicDiscussSecond extends BaseModel {

	private static final long serialVersionUID = 334334913017576287L;

	/** 回复用户名 */
	private String userName;

	/** 被回复的用户名（可为空） */
	private String answerUserName;

	/** 回复内容 */
	private String content;

	public String getUserName() {
		return userName;
	}

	public String getAnswerUserName() {
		return answerUserName;
	}

	public String getContent() {
		return content;
	}

}
