/*
 * The stages of a credit-report session in declared order. Each constant overrides toString to
 * return its display label, which the abstract declaration forces every constant to do.
 */
package com.melsarix.ka.android.view.pbc.domain;

import java.util.Arrays;
import java.util.List;

public enum PbcInfoStatus {
	
	REGISTER_INIT {
		@Override
		public String toString() {
			return "初始化注册";
		}
	},
	REGISTER {
		@Override
		public String toString() {
			return "注册完成";
		}
	}, 
	LOGIN {
		@Override
		public String toString() {
			return "登录";
		}
	}, 
	ANSWER {
		@Override
		public String toString() {
			return "答题";
		}
	}, ISHASREPORT {
		@Override
		public String toString() {
			return "有报告";
		}
	}, EXPIRE {
		@Override
		public String toString() {
			return "解析报告";
		}
	};
	
	/**
	 * The list includes null, so contains() is also true for a status that was never set. ANSWER,
	 * ISHASREPORT and EXPIRE are left out.
	 */
	public static final List<PbcInfoStatus> BEFORE_ANSWER = Arrays.asList(null, 
			PbcInfoStatus.REGISTER_INIT, 
			PbcInfoStatus.REGISTER, 
			PbcInfoStatus.LOGIN);

	/**
	 * 转换成当前显示的string
	 */
	public abstract String toString();
	
	

}
