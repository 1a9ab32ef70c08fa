/*
 * Pairs each registration message with a string code. toString returns the message text, so a
 * constant can be passed wherever its text is wanted.
 */
package com.melsarix.ka.android.view.user.common;

public enum UserCommon {
	REGIST_NAME_SHORT("1", "帐号需要6位或以上"),
	EGIST_NAME_LONG("2", "帐号需少于16位"),
	EGIST_NAME_EXCEPTION("4", "访问服务器失败,请重试"),
	EGIST_NAME_SHORT("5", "服务异常,请重试~"),
	;
	
	UserCommon(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	private final String code;
	private final String desc;

	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}

	@Override
    public String toString() {
    	return desc;
    } 	
}
