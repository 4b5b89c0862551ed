/*
 * Combines child filters under AND, OR or NOT, forming a tree whose leaves can be FilterCriteria.
 * The operator is fixed at construction; children are added through the list getFilters returns,
 * which is the object's own list.
 */
package org.cyreto.core.query.filter;

import java.util.ArrayList;
import java.util.List;

public class CompoundFilter implements Filter {

	private final CompoundOperator operator;
	
	private final List<Filter> filters = new ArrayList<>();
	
	public CompoundFilter(CompoundOperator operator) {
		this.operator = operator;
	}
	
	public static CompoundFilter not() {
		return new CompoundFilter(CompoundOperator.NOT);
	}
	
	public static CompoundFilter and() {
		return new CompoundFilter(CompoundOperator.AND);
	}
	
	public static CompoundFilter or() {
		return new CompoundFilter(CompoundOperator.OR);
	}
	
	@Override
	public boolean isCompoundFilter() {
		return true;
	}
	
	public CompoundOperator getOperator() {
		return operator;
	}
	
	public List<Filter> getFilters() {
		return filters;
	}
	
	public enum CompoundOperator {
		AND, OR, NOT;
	}
}
