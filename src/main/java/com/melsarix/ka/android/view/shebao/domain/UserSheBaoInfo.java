/*
 * Holds one user's social insurance profile as a plain data model: identity and contact details,
 * employer and area, the status of each insurance line, and contribution and pension amounts.
 * Three nested enums give the account kind, the login method and the per-line status, and each
 * prints its Chinese label through toString. The only logic is SheBaoStatus.desOf, which turns
 * free status text into an enum constant. Everything else goes in and out through getters and
 * setters with no validation, defaulting or copying, so unset object fields read back as null and
 * the two long ids as 0.
 */
package com.melsarix.ka.android.view.shebao.domain;

import com.melsarix.ka.android.base.domain.BaseModel;
import com.melsarix.ka.android.util.StringUtils;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * No setter checks or updates any other field, so whoever fills the object must keep related
 * values consistent, such as a status and its contribution amounts.
 */
public class UserSheBaoInfo extends BaseModel {
    /**
     * Java serialization uses this id to check that a stored form matches the class; keep it in
     * step with incompatible field changes.
     */
    private static final long serialVersionUID = 8513642284295137403L;
    // 账号类型
    public enum UserType {
        /**
         * NOMARL is the constant name that name() and valueOf work with, while toString returns
         * the label instead.
         */
        DEFAULT("默认账号"), NOMARL("普通帐号");

        /**
         * Display label returned by toString, fixed for each constant when it is constructed.
         */
        private String desc;

        UserType(String desc) {
            this.desc = desc;
        }

        /**
         * Returns the Chinese label rather than the constant name, so string concatenation shows
         * the label; use name() when the constant name is needed, for example with valueOf.
         */
        @Override
        public String toString() {
            return this.desc;
        }
    }

    public enum SheBaoLoginType {
        /**
         * Whether the user logged in by ID card or by co-branded card; toString yields the label
         * and name() the constant.
         */
        IDCARD("身份证登录"), BANKCARD("联名卡登录");

        private String desc;

        SheBaoLoginType(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return this.desc;
        }
    }

    public enum SheBaoStatus {
        /**
         * The labels double as search keys for desOf, so editing a label changes which text parses
         * to that constant.
         */
        NOMARL("正常"), PAUSE("暂停"), FROZEN("中断"),NOACTION("未参保"), OTHER("其他");

        private String desc;

        SheBaoStatus(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return this.desc;
        }

        /**
         * Parses status text by substring match against the labels, checking NOMARL, PAUSE, FROZEN
         * and NOACTION in that order and returning the first hit. Text that StringUtils.isEmpty
         * reports as empty, and text containing no label, both give OTHER, so the result is never
         * null. Because contains is used, a label with extra words around it still matches. For
         * example, text holding both the PAUSE and FROZEN labels returns PAUSE, because PAUSE is
         * tested first.
         */
        public static SheBaoStatus desOf(String text) {
            // Each contains test runs only when every earlier one has failed, so reordering the
            // chain changes the winner for text that holds two labels.
            return StringUtils.isEmpty(text) ? OTHER : text
                    .contains(NOMARL.desc) ? NOMARL : text
                    .contains(PAUSE.desc) ? PAUSE : text
                    .contains(FROZEN.desc) ? FROZEN : text.contains(NOACTION.desc)?NOACTION:OTHER;
        }

    }

    /**
     * Protected unlike most fields, as is updateDate, so subclasses can read and write both
     * directly and bypass the setters.
     */
    protected Date createDate;

    /**
     * 最近更新时间
     */
    protected Date updateDate;

    /**
     * 社保ID
     */
    private long id;

    /**
     * 用户ID
     */
    private long userId;

    /**
     * 社保号
     * 
     */
    private String sheBaoNumber;

    /**
     * 姓名
     * 
     *
     */
    private String realName;

    /**
     * 地区号
     * 
     * 
     */
    private String area;

    /**
     * 工资
     * 
     */
    private BigDecimal wage;

    /**
     * 公司
     * 
     * 
     */
    private String company;

    /**
     * 地区
     * 
     */
    private String theArea;

    /**
     * 头像路径
     * 
     * 
     */
    private String headerPath;

    /**
     * 性别
     */
    private UserGjjInfo.Sex sex;

    /**
     * 生日
     * 
     * 
     */
    private Date birthDay;

    /**
     * 名族
     * 
     */
    private String nation;

    /**
     * 公司编号
     * 
     * 
     */
    private String companyId;

    /**
     * 区域号
     * 
     */
    private String region;

    /**
     * 身份证
     * 
     */
    private String identity;

    /**
     * 参加工作时间
     * 
     * 
     */
    private Date jobDate;

    /**
     * 户口所在地
     * 
     *
     */
    private String huKouArea;

    /**
     * 户口类别
     * 
     */
    private String huKouType;
    /**
     * 获得金钥匙的方式
     */
    private String accountAddrs;

    /**
     * 获得金钥匙的地区代码
     */
    private String accountAddrsCode;

    /**
     * 获得金钥匙的类型
     */
    private String getAccountType;

    /**
     * 接收电子信箱
     */
    private String getAccountEmail;

    /**
     * 教育程度
     */
    private String education;

    /**
     * 手机
     */
    private String mobile;

    /**
     * 固定电话
     */
    private String phone;

    /**
     * 人员类别
     */
    private String personType;

    /**
     * 医保类型
     */
    private String yiBaoType;

    /**
     * 是否享受长期待遇
     */
    private String isIll;

    /**
     * 个人基本养老保险状态
     */
    private SheBaoStatus yangLaoStatus;

    /**
     * 失业保险状态
     */
    private SheBaoStatus shiYeStatus;

    /**
     * 工伤保险状态
     */
    private SheBaoStatus gongShangStatus;

    /**
     * 职工生育保险状态
     */
    private SheBaoStatus shengYuStatus;

    /**
     * 医保状态
     */
    private SheBaoStatus yiBaoStatus;
    
    /**
     * 是否已经进行过养老补缴
     */
    private int hasBuChong = 0;

    /**
     * 是否已经进行过医疗自选操作
     */
    private int hasYiLiaoCustom = 0;

    /**
     * 社保号登录还是联名卡登录
     */
    private SheBaoLoginType loginType;

    /**
     * 退休类型
     */
    private String tuiXiuType;

    /**
     * 退休时间
     */
    private String tuiXiuDate;

    /**
     * 账号类型
     */
    private UserType userType;

    /**
     * 本地账户总额（测算养老账户）
     */
    private BigDecimal totalAmount;

    /**
     * 最后一次更新退休金时间
     */
    private Date lastDoDate;

    /**
     * 退休金
     */
    private BigDecimal tuiXiuAmount;

    /**
     * 养老单位缴纳金额
     */
    private BigDecimal yaoLaoComToAmount;

    /**
     * 医疗单位缴纳金额
     */
    private BigDecimal yiLiaoComToAmount;
    /**
     * 医疗个人缴纳金额
     */
    private BigDecimal yiLiaoPerToAmount;
    /**
     * 失业单位缴纳金额
     */
    private BigDecimal shiYeComToAmount;
    /**
     * 失业个人缴纳金额
     */
    private BigDecimal shiYePerToAmount;
    /**
     * 工伤单位缴纳金额
     */
    private BigDecimal gongShangComToAmount;
    /**
     * 生育单位缴纳金额
     */
    private BigDecimal shengYuComToAmount;

    /**
     * 补充单位缴纳金额
     */
    private BigDecimal buChongComToAmount;
    
    

    /**
     * Integer flag that starts at 0 and changes only through the setter; no range is enforced, so
     * any int is stored as given.
     */
    public int getHasYiLiaoCustom() {
		return hasYiLiaoCustom;
	}

	public void setHasYiLiaoCustom(int hasYiLiaoCustom) {
		this.hasYiLiaoCustom = hasYiLiaoCustom;
	}

	/**
	 * Follows the same flag pattern as hasYiLiaoCustom: 0 by default, any int accepted.
	 */
	public int getHasBuChong() {
		return hasBuChong;
	}

	public void setHasBuChong(int hasBuChong) {
		this.hasBuChong = hasBuChong;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it also changes this model's
	 * value; every Date getter and setter here behaves this way.
	 */
	public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Returns 0 when the id was never set, because the field is a primitive long; userId behaves
     * the same way.
     */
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

    public String getSheBaoNumber() {
        return sheBaoNumber;
    }

    public void setSheBaoNumber(String sheBaoNumber) {
        this.sheBaoNumber = sheBaoNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Null until set. Compare amounts with compareTo, because BigDecimal.equals also compares
     * scale and treats 100 and 100.00 as different; this holds for every amount field in this
     * class.
     */
    public BigDecimal getWage() {
        return wage;
    }

    public void setWage(BigDecimal wage) {
        this.wage = wage;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTheArea() {
        return theArea;
    }

    public void setTheArea(String theArea) {
        this.theArea = theArea;
    }

    public String getHeaderPath() {
        return headerPath;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    /**
     * Uses the Sex enum declared in UserGjjInfo, so this model and that one share one set of
     * constants, and any change to that enum affects both.
     */
    public UserGjjInfo.Sex getSex() {
        return sex;
    }

    public void setSex(UserGjjInfo.Sex sex) {
        this.sex = sex;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public Date getJobDate() {
        return jobDate;
    }

    public void setJobDate(Date jobDate) {
        this.jobDate = jobDate;
    }

    public String getHuKouArea() {
        return huKouArea;
    }

    public void setHuKouArea(String huKouArea) {
        this.huKouArea = huKouArea;
    }

    public String getHuKouType() {
        return huKouType;
    }

    public void setHuKouType(String huKouType) {
        this.huKouType = huKouType;
    }

    public String getAccountAddrs() {
        return accountAddrs;
    }

    public void setAccountAddrs(String accountAddrs) {
        this.accountAddrs = accountAddrs;
    }

    public String getAccountAddrsCode() {
        return accountAddrsCode;
    }

    public void setAccountAddrsCode(String accountAddrsCode) {
        this.accountAddrsCode = accountAddrsCode;
    }

    public String getGetAccountType() {
        return getAccountType;
    }

    public void setGetAccountType(String getAccountType) {
        this.getAccountType = getAccountType;
    }

    public String getGetAccountEmail() {
        return getAccountEmail;
    }

    public void setGetAccountEmail(String getAccountEmail) {
        this.getAccountEmail = getAccountEmail;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getYiBaoType() {
        return yiBaoType;
    }

    public void setYiBaoType(String yiBaoType) {
        this.yiBaoType = yiBaoType;
    }

    public String getIsIll() {
        return isIll;
    }

    public void setIsIll(String isIll) {
        this.isIll = isIll;
    }

    /**
     * Null until set, which is not the same as OTHER: desOf never returns null, so null here means
     * no status was assigned. The other four status getters work the same way.
     */
    public SheBaoStatus getYangLaoStatus() {
        return yangLaoStatus;
    }

    public void setYangLaoStatus(SheBaoStatus yangLaoStatus) {
        this.yangLaoStatus = yangLaoStatus;
    }

    public SheBaoStatus getShiYeStatus() {
        return shiYeStatus;
    }

    public void setShiYeStatus(SheBaoStatus shiYeStatus) {
        this.shiYeStatus = shiYeStatus;
    }

    public SheBaoStatus getGongShangStatus() {
        return gongShangStatus;
    }

    public void setGongShangStatus(SheBaoStatus gongShangStatus) {
        this.gongShangStatus = gongShangStatus;
    }

    public SheBaoStatus getShengYuStatus() {
        return shengYuStatus;
    }

    public void setShengYuStatus(SheBaoStatus shengYuStatus) {
        this.shengYuStatus = shengYuStatus;
    }

    public SheBaoStatus getYiBaoStatus() {
        return yiBaoStatus;
    }

    public void setYiBaoStatus(SheBaoStatus yiBaoStatus) {
        this.yiBaoStatus = yiBaoStatus;
    }

    /**
     * Null until set; otherwise one of the two SheBaoLoginType constants.
     */
    public SheBaoLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(SheBaoLoginType loginType) {
        this.loginType = loginType;
    }

    public String getTuiXiuType() {
        return tuiXiuType;
    }

    public void setTuiXiuType(String tuiXiuType) {
        this.tuiXiuType = tuiXiuType;
    }

    /**
     * Kept as raw text, unlike the Date fields, so no parsing or format check happens here and
     * callers must handle whatever format was stored.
     */
    public String getTuiXiuDate() {
        return tuiXiuDate;
    }

    public void setTuiXiuDate(String tuiXiuDate) {
        this.tuiXiuDate = tuiXiuDate;
    }

    /**
     * Null until set; otherwise DEFAULT or NOMARL.
     */
    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * Null until set, then stored as given with no rounding or change of scale.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Tied to tuiXiuAmount by the field labels, but the setters never update one with the other,
     * so a caller that changes the pension amount must also set this date if it should move.
     */
    public Date getLastDoDate() {
        return lastDoDate;
    }

    public void setLastDoDate(Date lastDoDate) {
        this.lastDoDate = lastDoDate;
    }

    public BigDecimal getTuiXiuAmount() {
        return tuiXiuAmount;
    }

    public void setTuiXiuAmount(BigDecimal tuiXiuAmount) {
        this.tuiXiuAmount = tuiXiuAmount;
    }

    /**
     * Null until set; like every other company and personal amount here, it is a stored figure
     * with no link to wage or status.
     */
    public BigDecimal getYaoLaoComToAmount() {
        return yaoLaoComToAmount;
    }

    public void setYaoLaoComToAmount(BigDecimal yaoLaoComToAmount) {
        this.yaoLaoComToAmount = yaoLaoComToAmount;
    }

    public BigDecimal getYiLiaoComToAmount() {
        return yiLiaoComToAmount;
    }

    public void setYiLiaoComToAmount(BigDecimal yiLiaoComToAmount) {
        this.yiLiaoComToAmount = yiLiaoComToAmount;
    }

    public BigDecimal getYiLiaoPerToAmount() {
        return yiLiaoPerToAmount;
    }

    public void setYiLiaoPerToAmount(BigDecimal yiLiaoPerToAmount) {
        this.yiLiaoPerToAmount = yiLiaoPerToAmount;
    }

    public BigDecimal getShiYeComToAmount() {
        return shiYeComToAmount;
    }

    public void setShiYeComToAmount(BigDecimal shiYeComToAmount) {
        this.shiYeComToAmount = shiYeComToAmount;
    }

    public BigDecimal getShiYePerToAmount() {
        return shiYePerToAmount;
    }

    public void setShiYePerToAmount(BigDecimal shiYePerToAmount) {
        this.shiYePerToAmount = shiYePerToAmount;
    }

    public BigDecimal getGongShangComToAmount() {
        return gongShangComToAmount;
    }

    public void setGongShangComToAmount(BigDecimal gongShangComToAmount) {
        this.gongShangComToAmount = gongShangComToAmount;
    }

    public BigDecimal getShengYuComToAmount() {
        return shengYuComToAmount;
    }

    public void setShengYuComToAmount(BigDecimal shengYuComToAmount) {
        this.shengYuComToAmount = shengYuComToAmount;
    }

    /**
     * Null until set and independent of hasBuChong, which no setter here touches.
     */
    public BigDecimal getBuChongComToAmount() {
        return buChongComToAmount;
    }

    public void setBuChongComToAmount(BigDecimal buChongComToAmount) {
        this.buChongComToAmount = buChongComToAmount;
    }

}
