/*
 * One pension insurance contribution row: payment date, type, contribution base, company and
 * personal shares, and the employer and region at that time. It holds values only; setters store
 * their arguments unchanged, so unset objects read back as null and ids as 0.
 */
package com.melsarix.ka.android.view.shebao.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

public class UserSheBaoYangLaoRecord extends BaseModel{

    private static final long serialVersionUID = -8165806942298264129L;
	
	/**
	 * ID
	 */
    private long id;
    /**
     * 社保ID
     */
    private long userSheBaoId;
    /**
     * 缴费时间
     */
    private Date doDate;
    /**
     * 缴费类型 (补缴/正常/退休)
     */
    private String doType;
    /**
     * 缴费基数
     */
    private BigDecimal baseAmount;
    /**
     * 公司缴纳
     */
    private BigDecimal companyAmount;
    /**
     * 个人缴纳
     */
    private BigDecimal personAmount;

    /**
     * 公司
     */
    private String company;
    /**
     * 地区
     */
    private String region;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Points to a profile through the id labelled 社保ID, matching UserSheBaoInfo.id; it is 0 when
     * never set.
     */
    public long getUserSheBaoId() {
        return userSheBaoId;
    }

    public void setUserSheBaoId(long userSheBaoId) {
        this.userSheBaoId = userSheBaoId;
    }

    public Date getDoDate() {
        return doDate;
    }

    public void setDoDate(Date doDate) {
        this.doDate = doDate;
    }

    /**
     * Free text whose label allows back payment, normal and retirement, so matching on it must use
     * the stored strings exactly.
     */
    public String getDoType() {
        return doType;
    }

    public void setDoType(String doType) {
        this.doType = doType;
    }

    public BigDecimal getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(BigDecimal baseAmount) {
        this.baseAmount = baseAmount;
    }

    /**
     * Null until set; each amount is independent, so the company and personal shares are never
     * checked against the base.
     */
    public BigDecimal getCompanyAmount() {
        return companyAmount;
    }

    public void setCompanyAmount(BigDecimal companyAmount) {
        this.companyAmount = companyAmount;
    }

    public BigDecimal getPersonAmount() {
        return personAmount;
    }

    public void setPersonAmount(BigDecimal personAmount) {
        this.personAmount = personAmount;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
