/*
 * One user message: id, type, image path relative to the server, title, body and read status. The
 * body is held in context, not content. Each enum declares a single constant, SYSTEM and NEW, so
 * null is the only other value either field can hold.
 */
package com.melsarix.ka.android.view.user.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 用户消息
 */
public class UserMessageInfo extends BaseModel {

	private static final long serialVersionUID = -6845604617002876071L;

	/** 主键 */
	private long id;

	/** 消息类型 */
	private MessageType type;

	/** 消息图片地址（相对服务器地址） */
	private String path;

	/** 标题 */
	private String header;

	/** 内容 */
	private String context;

	/** 消息状态 */
	private MessageStatus status;

	public long getId() {
		return id;
	}

	public MessageType getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getHeader() {
		return header;
	}

	public String getContext() {
		return context;
	}

	public MessageStatus getStatus() {
		return status;
	}

	/**
	 * 消息类型：SYSTEM 为系统消息
	 */
	public enum MessageType {
		SYSTEM
	}

	/**
	 * 消息状态：NEW 为未读
	 */
	public enum MessageStatus {
		NEW
	}

}
