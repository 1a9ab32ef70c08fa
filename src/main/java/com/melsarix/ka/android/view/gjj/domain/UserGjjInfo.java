/*
 * Carries one user's housing fund account snapshot: identity, login and account kinds, balance and
 * running totals, dates, area code, company status, sex and a ranking against other users. Getters
 * and setters store and return values without checks, so an unset BigDecimal, Date, String or enum
 * stays null and an unset number stays 0. The four nested enums each keep a Chinese label and
 * return it from toString, so display code that concatenates or prints a constant shows the label
 * instead of the constant name. LoadActivity fills instances from the server reply for both the
 * default account and the per-area list.
 */
package com.melsarix.ka.android.view.gjj.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 描述： 个人公积金信息实体对象
 */
public class UserGjjInfo extends BaseModel{

	/**
	 * Serialization version number; old serialized objects can only be read back while this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 8583148245432487925L;

	/** 主键 */
	private long id;
	
	/** 用户唯一标识 */
	private long userId;
	
	/** 姓名 */
	private String realName;
	
	/** 公积金编号 */
	private String gjjNo;
	
	/** 用户登录方式 */
	private LoginType loginType;
	
	/** 账号类型 */
	private UserGjjType userGjjType;
	
	/** 个人公积金账号余额 */
	private BigDecimal nowAmount;
	
	/** 个人公积金累计提取金额*/
	private BigDecimal totalOut;
	
	/** 个人公积金累计获得*/
	private BigDecimal totalGet;
	
	/** 个人公积金账号更新日期 */
	private Date updateDate;
	
	/**
	 * Free-form area code string with no format check; it is stored and returned as given,
	 * including null.
	 */
	private String areaCode;
	
	/** 最后一次登录该网站的时间*/
	private Date lastDoDate;
	
	/** 单位办理业务类型*/
	private CompanyDoType companyDoType;
	
	/** 登录者性别*/
	private Sex sex;
	
	/**个人账号打败其他用户百分比*/
	private double winNumber;
	
	/**个人账号排名*/
	private int topNumber;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGjjNo() {
		return gjjNo;
	}

	public void setGjjNo(String gjjNo) {
		this.gjjNo = gjjNo;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public UserGjjType getUserGjjType() {
		return userGjjType;
	}

	public void setUserGjjType(UserGjjType userGjjType) {
		this.userGjjType = userGjjType;
	}

	public BigDecimal getNowAmount() {
		return nowAmount;
	}

	public void setNowAmount(BigDecimal nowAmount) {
		this.nowAmount = nowAmount;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public Date getLastDoDate() {
		return lastDoDate;
	}

	public void setLastDoDate(Date lastDoDate) {
		this.lastDoDate = lastDoDate;
	}

	public CompanyDoType getCompanyDoType() {
		return companyDoType;
	}

	public void setCompanyDoType(CompanyDoType companyDoType) {
		this.companyDoType = companyDoType;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public double getWinNumber() {
		return winNumber;
	}

	public void setWinNumber(double winNumber) {
		this.winNumber = winNumber;
	}

	public int getTopNumber() {
		return topNumber;
	}

	public void setTopNumber(int topNumber) {
		this.topNumber = topNumber;
	}
	
	/**
	 * Sex of the logged-in person; toString gives the label, while name() and valueOf() still use
	 * MAN and WOMAN.
	 */
	public enum Sex{
		MAN("男"),
		WOMAN("女");
		private String desc;

		 private Sex(String desc) {
		     this.desc = desc;
		  }
		 /**
		  * Overrides the default so string output shows the Chinese label, not the constant name.
		  */
		 @Override
		  public String toString() {
		     return desc;
		  }
	}
	
	/**
	 * Marks whether this is the default account or an ordinary one; NOMARL is the constant name
	 * that name() and valueOf() use, and only toString gives the label.
	 */
	public enum UserGjjType{
		DEFAULT("默认账号"),
		NOMARL("普通帐号");
		private String desc;

		 private UserGjjType(String desc) {
		     this.desc = desc;
		  }
		 @Override
		  public String toString() {
		     return desc;
		  }
	}
	
	/**
	 * How the user logged in, by ID card or by co-branded card; the label comes only from
	 * toString.
	 */
	public enum LoginType{
		IDCARD("身份证登录"),
		BANKCARD("联名卡登录");
		private String desc;

		 private LoginType(String desc) {
		     this.desc = desc;
		  }
		 @Override
		  public String toString() {
		     return desc;
		  }
	}
	
	/**
	 * The employer's handling status for the account; UNKNOW is the value whose label says the
	 * status could not be fetched.
	 */
	public enum CompanyDoType{
		DEPOSIT("缴存"),
		TURNOUT("已转出"),
		SEALED("封存"),
		UNKNOW("未获取到状态");
		private String desc;

		 private CompanyDoType(String desc) {
		     this.desc = desc;
		  }
		 @Override
		  public String toString() {
		     return desc;
		  }
	}

	/**
	 * Cumulative withdrawn amount; null until set, so callers doing arithmetic must handle that
	 * case.
	 */
	public BigDecimal getTotalOut() {
		return totalOut;
	}

	public void setTotalOut(BigDecimal totalOut) {
		this.totalOut = totalOut;
	}

	/**
	 * Cumulative amount received; null until set, like the other BigDecimal fields.
	 */
	public BigDecimal getTotalGet() {
		return totalGet;
	}

	public void setTotalGet(BigDecimal totalGet) {
		this.totalGet = totalGet;
	}
	

}
