/*
 * Describes a query's paging, sort order, filter tree and row limit. Page and page size are fixed
 * at construction, while sort, filter and limit are set afterwards.
 */
package org.cyreto.core.query;

import java.util.List;

import org.cyreto.core.query.filter.Filter;

public class QuerySpecification {
	
	private final Integer page;
	
	private final Integer pageSize;
	
	private List<OrderSpecification> sort;
	
	private Filter filter;
	
	private Integer limit;
	
	public QuerySpecification() {
		this(null, null);
	}
	
	public QuerySpecification(Integer page, Integer pageSize) {
		this.page = page;
		this.pageSize = pageSize;
	}

	public Integer getPage() {
		// A page size without a page means page 1; with neither set, null is returned.
		if (page == null && pageSize != null) {
			return 1;
		}
		return page;
	}

	public Integer getPageSize() {
		return pageSize;
	}
	
	/**
	 * Paging depends on the page size alone.
	 */
	public boolean hasPagination() {
		return pageSize != null;
	}
	
	public List<OrderSpecification> getSort() {
		return sort;
	}
	
	public boolean isSorted() {
		return sort != null && !sort.isEmpty();
	}
	
	public void setSort(List<OrderSpecification> sort) {
		this.sort = sort;
	}
	
	public Filter getFilter() {
		return filter;
	}
	
	public boolean isFiltered() {
		return filter != null;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}	
}
