/*
 * Page of results with no setters or constructor arguments, so its fields can only be filled by
 * reflection-based deserialization such as Gson.
 */
package com.melsarix.ka.android.base.domain;

import java.util.List;

/**
 * 分页数据
 */
public class HibernatePage<T> extends BaseModel {

	private static final long serialVersionUID = -2379510287143605417L;

	/** 当前页码 */
	private int pageNumber;

	/** 每页条数 */
	private int pageSize;

	/** 本页数据 */
	private List<T> elements;

	public List<T> getElements() {
		return elements;
	}

	/**
	 * 本页数据条数
	 */
	public int getElementsSize() {
		// A null list counts as zero, so callers need no null check.
		return elements == null ? 0 : elements.size();
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 下一页页码
	 */
	public int getNextPageNumber() {
		// Example: pageNumber 3 gives 4. No total or last page is checked here.
		return pageNumber + 1;
	}
}
