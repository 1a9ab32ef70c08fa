/*
 * Server paths for the credit-report flow, each starting with /pbc/ rather than being a full URL,
 * so a caller has to put a host in front. The area screen in this document builds its request the
 * same way, appending its own path to getBaseUrl().
 */
package com.melsarix.ka.android.view.pbc.base;

/**
 * Holds only string constants and is never instantiated here. A constant whose spelling looks odd
 * must be kept as it is, because other code refers to it by name.
 */
public class PbcBaseUrl {
	
	/**
	 * 发送验证码
	 */
	public static final String MOBLIE_CODE_URL = "/pbc/register/getAcvitaveCode";
	
	/**
	 * 注册第一步
	 */
	public static final String REGISTER_FIRST_URL = "/pbc/register/registerFirstStep";
	
	/**
	 * 注册第二步
	 */
	public static final String REGISTER_SENCOND_URL = "/pbc/register/registerSecondStep";
	
	/**
	 * 注册检查状态
	 */
	public static final String REGISTER_CHECK_URL = "/pbc/register/registerCheck";
	
	/**
	 * 获取验证码
	 */
	public static final String VALIDATE_CODE_URL = "/pbc/login/loginImage";
	
	/**
	 * 登录url
	 */
	public static final String LOGIN_URL = "/pbc/login/loginPbc";
	
	/**
	 * 登录隐私信息
	 */
	public static final String LOGIN_AGREEMENT_URL = "/pbc/login/loadAgreement";
	
	/**
	 * 登录检查
	 */
	public static final String LOGIN_CHECK_URL = "/pbc/login/checkLogin";
	
	/**
	 * 获取题目
	 */
	public static final String GET_QUESTIONS_RUL = "/pbc/user/answerCheck";
	
	/**
	 * 回答题目
	 */
	public static final String ANSWER_QUESTION_URL = "/pbc/user/answer";

	/**
	 * 生成报告
	 */
	public static final String LOAD_REPORT_URL = "/pbc/user/loadReport";
	
	/**
	 * 生成下载链接
	 */
	public static final String GET_EXPORT_URL = "/pbc/user/report";

}
