/*
 * Envelope matching the server reply's JSON shape, filled by field name. data is kept as an
 * untyped JsonObject, so each caller can convert it into its own model after checking status.
 */
package com.melsarix.ka.android.base.domain;

import com.google.gson.JsonObject;

/**
 * 服务器返回的统一结构: {"status": "1", "message": "...", "data": {...}}
 */
public class BaseData extends BaseModel {

	private static final long serialVersionUID = 3094570624710281837L;

	/** 状态, "1" 为成功 */
	private String status;

	/** 提示信息 */
	private String message;

	/** 数据 */
	private JsonObject data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JsonObject getData() {
		return data;
	}

	public void setData(JsonObject data) {
		this.data = data;
	}
}
