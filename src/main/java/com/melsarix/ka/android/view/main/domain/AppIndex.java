/*
 * Carries the values of one app index response as a plain bean of strings, one boolean and a
 * nested AppLoadPicture. Each field has a getter and setter pair with no logic between them.
 * Setters store what they are given, null included, without checking or converting it, so the code
 * that reads the string flags such as isForce, isNewVersion or isPass must parse them itself.
 */
package com.melsarix.ka.android.view.main.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

public class AppIndex extends BaseModel {

	/**
	 * Java serialization checks this value when it reads an instance back, so changing it makes
	 * instances written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 5720432659332441966L;
	/**
	 * Flags are held as strings rather than booleans, so callers must compare the text themselves
	 * and handle null when the field was never set.
	 */
	private String isForce;
	private String isNewVersion;
	private String content;
	private String appName;
	private String appUrl;
	private String officialWebChat;
	private String officialWeibo;
	private String officialServicePhone;
	private String officialServicePhoneComment;
	private String isPass;
	private String publicKey;
	private String url;
	private String version;
	private String officialEmail;
	private String appContext;
	private String wxAppId;
	private String wbAppId;
	/**
	 * This is a primitive, so it reads false until it is set, while the string fields read null.
	 */
	private boolean haveMessage ; //是否有新消息
	
	/**
	 * The nested object is stored and returned by reference, so changes a caller makes to the
	 * returned AppLoadPicture are seen by everyone else who holds this AppIndex.
	 */
	private AppLoadPicture appLoadPicture;

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getIsNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(String isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getOfficialWebChat() {
		return officialWebChat;
	}

	public void setOfficialWebChat(String officialWebChat) {
		this.officialWebChat = officialWebChat;
	}

	public String getOfficialWeibo() {
		return officialWeibo;
	}

	public void setOfficialWeibo(String officialWeibo) {
		this.officialWeibo = officialWeibo;
	}

	public String getOfficialServicePhone() {
		return officialServicePhone;
	}

	public void setOfficialServicePhone(String officialServicePhone) {
		this.officialServicePhone = officialServicePhone;
	}

	public String getOfficialServicePhoneComment() {
		return officialServicePhoneComment;
	}

	public void setOfficialServicePhoneComment(
			String officialServicePhoneComment) {
		this.officialServicePhoneComment = officialServicePhoneComment;
	}

	public String getIsPass() {
		return isPass;
	}

	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public AppLoadPicture getAppLoadPicture() {
		return appLoadPicture;
	}

	public void setAppLoadPicture(AppLoadPicture appLoadPicture) {
		this.appLoadPicture = appLoadPicture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOfficialEmail() {
		return officialEmail;
	}

	public void setOfficialEmail(String officialEmail) {
		this.officialEmail = officialEmail;
	}

	public String getAppContext() {
		return appContext;
	}

	public void setAppContext(String appContext) {
		this.appContext = appContext;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public String getWbAppId() {
		return wbAppId;
	}

	public void setWbAppId(String wbAppId) {
		this.wbAppId = wbAppId;
	}

	public boolean isHaveMessage() {
		return haveMessage;
	}

	public void setHaveMessage(boolean haveMessage) {
		this.haveMessage = haveMessage;
	}

}
