/*
 * Holds one area's login settings: a display text, submit name, hint, three boolean flags and an
 * order number. Plain fields with getters and setters, with no validation or logic.
 */
package com.melsarix.ka.android.view.shebao.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * Description: 地区参数实体
 */
public class UserSheBaoAreaLoginParams extends BaseModel {
    /**
     * Fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -1707500001691530001L;

    private long id;

    private String area;

    private String showText;

    private String submitName;

    private String hint;

    /**
     * Like the other booleans here, it defaults to false until set.
     */
    private boolean codeType;

    private boolean password;

    private boolean encode;

    private boolean showRegister;

    /**
     * A plain int, 0 if never set; nothing in this class sorts by it.
     */
    private int orderNumber;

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

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
