/*
 * Plain mutable holder for seven BigDecimal loan rates: two gjj rates split at a five-year term,
 * and five commercial rates banded from under half a year to over five years, as the field
 * comments label them. It has no logic of its own; callers fill it through the setters and read it
 * back through the getters.
 */
package com.melsarix.ka.android.view.tool.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

import java.math.BigDecimal;

public class DKRateInfo extends BaseModel {

	private static final long serialVersionUID = -2873460813683088350L;
	/**
	 * 公积金5年以下
	 */
	private BigDecimal gjjFiveDownRate;
	/**
	 * 公积金5年以上
	 */
	private BigDecimal gjjFiveUpRate;
	/**
	 * 商业半年以下
	 */
	private BigDecimal busHalfYearDownRate;
	/**
	 * 商业半年以上
	 */
	private BigDecimal busHalfYearUpRate;
	/**
	 * 商业1年到3年
	 */
	private BigDecimal busOneToThreeRate;
	/**
	 * 商业3年到5年
	 */
	private BigDecimal busThreeToFiveRate;
	/**
	 * 商业5年以上
	 */
	private BigDecimal busFiveUpRate;
	/**
	 * Each getter returns the stored reference as is, and no field has a default, so a rate reads
	 * as null until its setter has been called. Because BigDecimal is immutable, sharing that
	 * reference with callers cannot change the stored rate.
	 */
	public BigDecimal getGjjFiveDownRate() {
		return gjjFiveDownRate;
	}
	public void setGjjFiveDownRate(BigDecimal gjjFiveDownRate) {
		this.gjjFiveDownRate = gjjFiveDownRate;
	}
	public BigDecimal getGjjFiveUpRate() {
		return gjjFiveUpRate;
	}
	public void setGjjFiveUpRate(BigDecimal gjjFiveUpRate) {
		this.gjjFiveUpRate = gjjFiveUpRate;
	}
	public BigDecimal getBusHalfYearDownRate() {
		return busHalfYearDownRate;
	}
	public void setBusHalfYearDownRate(BigDecimal busHalfYearDownRate) {
		this.busHalfYearDownRate = busHalfYearDownRate;
	}
	public BigDecimal getBusHalfYearUpRate() {
		return busHalfYearUpRate;
	}
	public void setBusHalfYearUpRate(BigDecimal busHalfYearUpRate) {
		this.busHalfYearUpRate = busHalfYearUpRate;
	}
	public BigDecimal getBusOneToThreeRate() {
		return busOneToThreeRate;
	}
	public void setBusOneToThreeRate(BigDecimal busOneToThreeRate) {
		this.busOneToThreeRate = busOneToThreeRate;
	}
	public BigDecimal getBusThreeToFiveRate() {
		return busThreeToFiveRate;
	}
	public void setBusThreeToFiveRate(BigDecimal busThreeToFiveRate) {
		this.busThreeToFiveRate = busThreeToFiveRate;
	}
	public BigDecimal getBusFiveUpRate() {
		return busFiveUpRate;
	}
	public void setBusFiveUpRate(BigDecimal busFiveUpRate) {
		this.busFiveUpRate = busFiveUpRate;
	}
}
