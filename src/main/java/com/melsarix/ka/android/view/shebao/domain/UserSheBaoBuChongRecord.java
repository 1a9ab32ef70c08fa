/*
 * Holds one detail record with a date, type, three BigDecimal amounts, company and region, tied to
 * a parent by id. Its fields match UserSheBaoGongShangRecord one for one, but the two types are
 * not interchangeable.
 */
package com.melsarix.ka.android.view.shebao.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Description: 社保信息详细记录
 */
public class UserSheBaoBuChongRecord extends BaseModel {
    private static final long serialVersionUID = 8279739821634103230L;
    /**
     * Both ids are primitive longs, so an unset id reads as 0, not null.
     */
    private long id;

    private long userSheBaoId;

    private Date doDate;

    private String doType;

    /**
     * The amounts are BigDecimal, so decimal values stay exact; any of them may be null because no
     * setter checks.
     */
    private BigDecimal baseAmount;

    private BigDecimal companyAmount;

    private BigDecimal personAmount;

    private String company;

    private String region;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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
        // Stores the caller's Date object itself, so changing that Date later also changes this
        // record.
        this.doDate = doDate;
    }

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
