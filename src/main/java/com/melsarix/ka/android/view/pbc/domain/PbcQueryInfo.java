/*
 * One line of a credit report's query history. type is an int in which 0 marks an institution
 * query and any other value a personal one; the date stays an unparsed String.
 */
package com.melsarix.ka.android.view.pbc.domain;

import com.melsarix.ka.android.base.domain.BaseModel;

/**
 * 信用报告查询记录
 */
public class PbcQueryInfo extends BaseModel {

	private static final long serialVersionUID = 8780806290848105158L;

	/** 查询类型（0为机构查询，其他为个人查询） */
	private int type;

	/** 查询者 */
	private String queryPerson;

	/** 查询日期 */
	private String queryDate;

	/** 查询原因 */
	private String queryDesc;

	public int getType() {
		return type;
	}

	public String getQueryPerson() {
		return queryPerson;
	}

	public String getQueryDate() {
		return queryDate;
	}

	public String getQueryDesc() {
		return queryDesc;
	}

}
