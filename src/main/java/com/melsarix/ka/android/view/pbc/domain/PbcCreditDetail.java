/*
 * A bean for one text entry of a report: a creditHeader/contextHeader pair, body text, a sort
 * position, and the id of the owning report. PbcCreditInfo holds a list of these as its details.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 贷款贷记卡担保信息
 */
public class PbcCreditDetail extends BaseModel {
	
	/**
	 * Java serialization compares this value, so changing it stops data written with the old value
	 * from being read back.
	 */
	private static final long serialVersionUID = -997110815474381743L;

	private long id;

	private long reportId;

	/**
	 * A plain int sort key. This class never sorts by it, so the order callers see is whatever the
	 * list's producer chose.
	 */
	private int orderBy;

	private String creditHeader;

	private String contextHeader;

	private String context;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getReportId() {
		return reportId;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public String getCreditHeader() {
		return creditHeader;
	}

	public void setCreditHeader(String creditHeader) {
		this.creditHeader = creditHeader;
	}

	public String getContextHeader() {
		return contextHeader;
	}

	public void setContextHeader(String contextHeader) {
		this.contextHeader = contextHeader;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

}
