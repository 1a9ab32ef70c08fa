/*
 * One identity-check question for the credit service: its number, its text and up to five options
 * held in separate fields. derivativeCode, businessType and kbaNum must be returned unchanged when
 * the answer is submitted, so nothing should alter them. An option field is null when it was never
 * filled.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 征信身份验证问题
 */
public class PbcQuestion extends BaseModel {

	private static final long serialVersionUID = 7937849025095543039L;

	/** 提交答案时原样回传 */
	private String derivativeCode;

	/** 提交答案时原样回传 */
	private String businessType;

	/** 问题编号 */
	private String questionNo;

	/** 提交答案时原样回传 */
	private String kbaNum;

	/** 问题 */
	private String question;

	/** 选项1 */
	private String options1;

	/** 选项2 */
	private String options2;

	/** 选项3 */
	private String options3;

	/** 选项4 */
	private String options4;

	/** 选项5 */
	private String options5;

	public String getDerivativeCode() {
		return derivativeCode;
	}

	public String getBusinessType() {
		return businessType;
	}

	public String getQuestionNo() {
		return questionNo;
	}

	public String getKbaNum() {
		return kbaNum;
	}

	public String getQuestion() {
		return question;
	}

	public String getOptions1() {
		return options1;
	}

	public String getOptions2() {
		return options2;
	}

	public String getOptions3() {
		return options3;
	}

	public String getOptions4() {
		return options4;
	}

	public String getOptions5() {
		return options5;
	}

}
