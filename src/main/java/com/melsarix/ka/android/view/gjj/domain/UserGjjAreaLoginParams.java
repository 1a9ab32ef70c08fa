/*
 * Holds one area's login form settings as a plain bean: an area code, an order number, the text
 * shown to the user, the form field name used on submit, a hint, and four flags for encoding,
 * verification mode, password and showing register. Each value is only stored and returned through
 * its getter and setter, with no checks, so null strings and the default false or 0 pass through
 * unchanged.
 */
package com.melsarix.ka.android.view.gjj.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 
 * 类 --- 公积金登录参数设置表
 * 
 */

public class UserGjjAreaLoginParams extends BaseModel{

	/**
	 * Fixed value that Java serialization compares when reading a stored or transferred instance;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 3788117233917142731L;

	/** 主键 */
	private long id;
	
	/**地区区域代号*/
	private String area;
	
	/**编号*/
	private int orderNumber;

	/**展示给客户端的地区名称*/
	private String showText;
	
	/**表单提交名称*/
	private String submitName;
	
	/**是否编码*/
	private boolean encode;
	
	/** 验证方式*/
	private boolean codeType;

	/**密码*/
	private boolean password;
	
	/**是否显示注册*/
	private boolean showRegister;
	
	/**提示语*/
	private String hint;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	
	public String getArea() {
		return area;
	}

	
	public void setArea(String area) {
		this.area = area;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public String getSubmitName() {
		return submitName;
	}

	public void setSubmitName(String submitName) {
		this.submitName = submitName;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public boolean isCodeType() {
		return codeType;
	}

	public void setCodeType(boolean codeType) {
		this.codeType = codeType;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public boolean isShowRegister() {
		return showRegister;
	}

	public void setShowRegister(boolean showRegister) {
		this.showRegister = showRegister;
	}

	/**
	 * Returned exactly as set; nothing in this class sorts by it or checks it, so duplicates and
	 * negative values are kept as given.
	 */
	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	
	
	
}
