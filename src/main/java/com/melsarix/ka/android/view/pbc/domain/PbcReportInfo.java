/*
 * Personal credit report header: report number, name, marital status, ID number, report time and a
 * PbcCreditInfo with the credit details. The report time field is named getDate, so its getter is
 * getGetDate.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.util.Date;

/**
 * 个人信用报告
 */
public class PbcReportInfo extends BaseModel {

	private static final long serialVersionUID = -8042847179184395495L;

	/** 报告编号 */
	private String reportNo;

	/** 姓名 */
	private String name;

	/** 婚姻状况 */
	private String marryType;

	/** 证件号码 */
	private String cardNo;

	/** 报告时间 */
	private Date getDate;

	/** 信用信息 */
	private PbcCreditInfo pbcCreditInfo;

	public String getReportNo() {
		return reportNo;
	}

	public String getName() {
		return name;
	}

	public String getMarryType() {
		return marryType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public Date getGetDate() {
		return getDate;
	}

	public PbcCreditInfo getPbcCreditInfo() {
		return pbcCreditInfo;
	}

}
