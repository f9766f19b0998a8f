/*
 * Holds the paging of one fetched list, read either from a paged answer's page, pagesize and total
 * or from the cache.
 */
package com.nortera.www.entity;

import org.json.JSONObject;

/** Paging state of a list: page, pagesize, total. */
public class PageInfo {
	private final int page, pageSize, total;

	public PageInfo(JSONObject paged) {
		this(paged.optInt("page"), paged.optInt("pagesize"), paged.optInt("total"));
	}

	public PageInfo(int page, int pageSize, int total) {
		this.page = page;
		this.pageSize = pageSize;
		this.total = total;
	}

	public int getPage() { return page; }
	public int getPageSize() { return pageSize; }
	public int getTotal() { return total; }

	public boolean hasMore() {
		// More remains while the rows up to this page fall short of the total; for example, page 2
		// of size 10 with a total of 25 gives 20 < 25, which is true.
		return page * pageSize < total;
	}
}
