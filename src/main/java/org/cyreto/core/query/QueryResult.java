/*
 * Carries one slice of query results with two counts, elements after filtering and elements
 * overall. Content may be null, which getSize and isEmpty treat as zero and empty, while map needs
 * it non-null. The builder copies the total into the filtered count when no filtered count is
 * given.
 */
package org.cyreto.core.query;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class QueryResult<T> {
	
	/**
	 * Shared raw instance with null content and both counts 0; emptyResult returns it under any
	 * type parameter.
	 */
	public static final QueryResult EMPTY_RESULT = new QueryResult();
	
	private final List<T> content;

	private final Long filteredElements;

	private final Long totalElements;
	
	public QueryResult() {
		this(null, 0l);
	}

	public QueryResult(List<T> content, Long totalElements) {
		this(content, totalElements, totalElements);
	}

	public QueryResult(List<T> content, Long filteredElements, Long totalElements) {
		this.filteredElements = filteredElements;
		this.totalElements = totalElements;
		this.content = content;
	}
	
	public static final <T> QueryResult<T> emptyResult() {
		return EMPTY_RESULT;
	}
	
	public Integer getSize() {
		return content != null ? content.size() : 0;
	}

	public Long getTotalElements() {
		return totalElements;
	}

	public Long getFilteredElements() {
		return filteredElements;
	}

	public List<T> getContent() {
		return content;
	}
	
	public boolean isEmpty() {
		return content != null ? content.isEmpty() : true;
	}
	
	public static <T> QueryResultBuilder<T> builder() {
		return new QueryResultBuilder<T>();
	}
	
	public static class QueryResultBuilder<T> {
		
		/**
		 * -1 marks the count as not given: build then uses the two-argument constructor, so a
		 * builder given only total 40 yields filtered 40 too.
		 */
		private Long filteredElements = -1l;
		
		private Long totalElements;
		
		private List<T> content;
	
		public QueryResultBuilder<T> filteredElements(Long filteredElements) {
			this.filteredElements = filteredElements;
			return this;
		}
		
		public QueryResultBuilder<T> totalElements(Long totalElements) {
			this.totalElements = totalElements;
			return this;
		}
		
		public QueryResultBuilder<T> content(List<T> content) {
			this.content = content;
			return this;
		}
		
		public QueryResult<T> build() {
			if (filteredElements == -1) {
				return new QueryResult<T>(content, totalElements);
			}
			return new QueryResult<T>(content, filteredElements, totalElements);
		}
	}
	
	/**
	 * Content must be non-null.
	 */
	public <M> QueryResult<M> map(Function<T, M> mappingFunction) {
		// Only the content is mapped into a new list; both counts carry over unchanged.
		List<M> mappedContent = content.stream().map(mappingFunction).collect(Collectors.toList());
		return new QueryResult<>(mappedContent, filteredElements, totalElements);
	}
}
