/*
 * One line of housing-fund payment history: arrival date, business type, the paid year-month kept
 * as a String, amounts withdrawn and deposited, the resulting balance and the employer name. Money
 * uses BigDecimal so amounts keep exact decimal values; each amount is null when never populated.
 */
package com.melsarix.ka.android.view.gjj.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 公积金缴纳明细
 */
public class UserGjjCompanyDetail extends BaseModel {

	private static final long serialVersionUID = -5410687983878696792L;

	/** 到账日期 */
	private Date arrivalDate;

	/** 业务类型 */
	private String type;

	/** 缴存年月 */
	private String doDate;

	/** 提取金额 */
	private BigDecimal subAmount;

	/** 缴存金额 */
	private BigDecimal addAmount;

	/** 余额 */
	private BigDecimal amount;

	/** 单位名称 */
	private String companyName;

	public Date getArrivalDate() {
		return arrivalDate;
	}

	public String getType() {
		return type;
	}

	public String getDoDate() {
		return doDate;
	}

	public BigDecimal getSubAmount() {
		return subAmount;
	}

	public BigDecimal getAddAmount() {
		return addAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCompanyName() {
		return companyName;
	}

}
