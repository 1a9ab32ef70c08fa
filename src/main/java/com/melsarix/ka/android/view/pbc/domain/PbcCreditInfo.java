/*
 * Holds the summary of a report's credit-transaction section as fifteen int counts, laid out as
 * three groups (credit, room, other) by five measures (Total, Alive, Delay, DelayLong, Assure). It
 * also holds two query counts and two child lists. Every field is set only through its setter, and
 * the class does no arithmetic, so no total is checked against its parts. reportId ties this
 * summary to one report, and PbcCreditDetail carries the same key.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.util.List;

/**
 * 信贷交易信息
 */
public class PbcCreditInfo extends BaseModel {
	
	/**
	 * Serialization version id. Changing it makes instances written with the old value unreadable.
	 */
	private static final long serialVersionUID = -6690629747368816653L;

	private long id;

	/**
	 * The key shared with PbcCreditDetail.reportId, so details can be matched to this summary by
	 * comparing the two values.
	 */
	private long reportId;
	
	/**
	 * 贷款与贷记卡信息
	 */
	private int creditTotalNumber;

	/**
	 * 准贷记卡
	 */
	private int roomTotalNumber;
	/**
	 * 其他
	 */
	private int otherTotalNumber;
	
	/**
	 * 贷款与贷记卡信息
	 */
	private int creditAliveNumber;

	/**
	 * 准贷记卡
	 */
	private int roomAliveNumber;
	
	/**
	 * 其他
	 */
	private int otherAliveNumber;
	
	/**
	 * 贷款与贷记卡信息
	 */
	private int creditDelayNumber;

	/**
	 * 准贷记卡
	 */
	private int roomDelayNumber;
	
	/**
	 * 其他
	 */
	private int otherDelayNumber;
	
	/**
	 * 贷款与贷记卡信息
	 */
	private int creditDelayLongNumber;

	/**
	 * 准贷记卡
	 */
	private int roomDelayLongNumber;
	
	/**
	 * 其他
	 */
	private int otherDelayLongNumber;
	
	/**
	 * 贷款与贷记卡信息
	 */
	private int creditAssureNumber;

	/**
	 * 准贷记卡
	 */
	private int roomAssureNumber;
	
	/**
	 * 其他
	 */
	private int otherAssureNumber;
	
	/**
	 * 个人查询次数
	 */
	private int personQueryNumber;
	
	/**
	 * 机构查询次数
	 */
	private int companyQueryNumber;

	/**
	 * 信贷交易信息明细
	 */
	private List<PbcCreditDetail> details;
	
	/**
	 * 机构查询明细
	 */
	private List<PbcQueryInfo> querys;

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

	/**
	 * Every count is a primitive int, so a count never set reads 0 and cannot be told apart from a
	 * real zero. For example, a summary built with only setCreditTotalNumber(3) still reports 0
	 * for all fourteen other counts.
	 */
	public int getCreditTotalNumber() {
		return creditTotalNumber;
	}

	public void setCreditTotalNumber(int creditTotalNumber) {
		this.creditTotalNumber = creditTotalNumber;
	}

	public int getRoomTotalNumber() {
		return roomTotalNumber;
	}

	public void setRoomTotalNumber(int roomTotalNumber) {
		this.roomTotalNumber = roomTotalNumber;
	}

	public int getOtherTotalNumber() {
		return otherTotalNumber;
	}

	public void setOtherTotalNumber(int otherTotalNumber) {
		this.otherTotalNumber = otherTotalNumber;
	}

	public int getCreditAliveNumber() {
		return creditAliveNumber;
	}

	public void setCreditAliveNumber(int creditAliveNumber) {
		this.creditAliveNumber = creditAliveNumber;
	}

	public int getRoomAliveNumber() {
		return roomAliveNumber;
	}

	public void setRoomAliveNumber(int roomAliveNumber) {
		this.roomAliveNumber = roomAliveNumber;
	}

	public int getOtherAliveNumber() {
		return otherAliveNumber;
	}

	public void setOtherAliveNumber(int otherAliveNumber) {
		this.otherAliveNumber = otherAliveNumber;
	}

	public int getCreditDelayNumber() {
		return creditDelayNumber;
	}

	public void setCreditDelayNumber(int creditDelayNumber) {
		this.creditDelayNumber = creditDelayNumber;
	}

	public int getRoomDelayNumber() {
		return roomDelayNumber;
	}

	public void setRoomDelayNumber(int roomDelayNumber) {
		this.roomDelayNumber = roomDelayNumber;
	}

	public int getOtherDelayNumber() {
		return otherDelayNumber;
	}

	public void setOtherDelayNumber(int otherDelayNumber) {
		this.otherDelayNumber = otherDelayNumber;
	}

	/**
	 * The DelayLong counts are stored apart from the Delay counts. Nothing here relates the two,
	 * so code that treats one as part of the other has to check that itself.
	 */
	public int getCreditDelayLongNumber() {
		return creditDelayLongNumber;
	}

	public void setCreditDelayLongNumber(int creditDelayLongNumber) {
		this.creditDelayLongNumber = creditDelayLongNumber;
	}

	public int getRoomDelayLongNumber() {
		return roomDelayLongNumber;
	}

	public void setRoomDelayLongNumber(int roomDelayLongNumber) {
		this.roomDelayLongNumber = roomDelayLongNumber;
	}

	public int getOtherDelayLongNumber() {
		return otherDelayLongNumber;
	}

	public void setOtherDelayLongNumber(int otherDelayLongNumber) {
		this.otherDelayLongNumber = otherDelayLongNumber;
	}

	public int getCreditAssureNumber() {
		return creditAssureNumber;
	}

	public void setCreditAssureNumber(int creditAssureNumber) {
		this.creditAssureNumber = creditAssureNumber;
	}

	public int getRoomAssureNumber() {
		return roomAssureNumber;
	}

	public void setRoomAssureNumber(int roomAssureNumber) {
		this.roomAssureNumber = roomAssureNumber;
	}

	public int getOtherAssureNumber() {
		return otherAssureNumber;
	}

	public void setOtherAssureNumber(int otherAssureNumber) {
		this.otherAssureNumber = otherAssureNumber;
	}

	/**
	 * Returns the stored list itself, not a copy. It is null until setDetails is called, so
	 * callers must check for null before they iterate.
	 */
	public List<PbcCreditDetail> getDetails() {
		return details;
	}

	/**
	 * Keeps a reference to the caller's list without copying it. Later changes the caller makes to
	 * that list show up through getDetails.
	 */
	public void setDetails(List<PbcCreditDetail> details) {
		this.details = details;
	}

	/**
	 * The query counts are separate numbers. Nothing keeps personQueryNumber or companyQueryNumber
	 * equal to the size of the querys list.
	 */
	public int getPersonQueryNumber() {
		return personQueryNumber;
	}

	public void setPersonQueryNumber(int personQueryNumber) {
		this.personQueryNumber = personQueryNumber;
	}

	public int getCompanyQueryNumber() {
		return companyQueryNumber;
	}

	public void setCompanyQueryNumber(int companyQueryNumber) {
		this.companyQueryNumber = companyQueryNumber;
	}

	/**
	 * Like getDetails, returns the live list and returns null when nothing has been set.
	 */
	public List<PbcQueryInfo> getQuerys() {
		return querys;
	}

	public void setQuerys(List<PbcQueryInfo> querys) {
		this.querys = querys;
	}
	
}
