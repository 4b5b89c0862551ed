/*
 * Describes one comparison of a named property against a value, such as equality, ordering,
 * pattern match, set membership or a null check. The static factories fix the operator and leave
 * ignoreCase true; only the four-argument constructor can turn it off. FilterOperator links each
 * operator to a string token and can look an operator up from that token, building its lookup map
 * once on first use.
 */
package org.cyreto.core.query.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.cyreto.core.query.PropertyAdapter;

public class FilterCriteria implements Filter {

	private final String property;
	
	private final Object value;
	
	private final FilterOperator operator;

	private final boolean ignoreCase;
	
	/**
	 * Not set by any constructor; stays null until setPropertyAdapter is called.
	 */
	private PropertyAdapter propertyAdapter;
	
	/**
	 * For operators that take no value, such as IS_NULL and IS_NOT_NULL; value stays null.
	 */
	public FilterCriteria(FilterOperator operator, String property) {
		this(operator, property, null, true);
	}
	
	public FilterCriteria(FilterOperator operator, String property, Object value) {
		this(operator, property, value, true);
	}
		
	public FilterCriteria(FilterOperator operator, String property, Object value, boolean ignoreCase) {
		this.property = property;
		this.operator = operator;
		this.value = value;
		this.ignoreCase = ignoreCase;
	}

	public static FilterCriteria eq(String property, Object value) {
		return new FilterCriteria(FilterOperator.EQ, property, value);
	}
	
	public static FilterCriteria ne(String property, Object value) {
		return new FilterCriteria(FilterOperator.NE, property, value);
	}
	
	public static FilterCriteria lt(String property, Object value) {
		return new FilterCriteria(FilterOperator.LT, property, value);
	}
	
	public static FilterCriteria lte(String property, Object value) {
		return new FilterCriteria(FilterOperator.LTE, property, value);
	}
	
	public static FilterCriteria gt(String property, Object value) {
		return new FilterCriteria(FilterOperator.GT, property, value);
	}
	
	public static FilterCriteria gte(String property, Object value) {
		return new FilterCriteria(FilterOperator.GTE, property, value);
	}
	
	public static FilterCriteria like(String property, Object value) {
		return new FilterCriteria(FilterOperator.LIKE, property, value);
	}
	
	public static FilterCriteria notLike(String property, Object value) {
		return new FilterCriteria(FilterOperator.NOT_LIKE, property, value);
	}
	
	public static <T> FilterCriteria in(String property, Collection<T> collection) {
		return new FilterCriteria(FilterOperator.IN, property, collection);
	}
	
	public static <T> FilterCriteria notIn(String property, Collection<T> collection) {
		return new FilterCriteria(FilterOperator.NOT_IN, property, collection);
	}
	
	public static FilterCriteria isNull(String property) {
		return new FilterCriteria(FilterOperator.IS_NULL, property);
	}
	
	public static FilterCriteria isNotNull(String property) {
		return new FilterCriteria(FilterOperator.IS_NOT_NULL, property);
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}
	
	public PropertyAdapter getPropertyAdapter() {
		return propertyAdapter;
	}
	
	public void setPropertyAdapter(PropertyAdapter propertyAdapter) {
		this.propertyAdapter = propertyAdapter;
	}

	public enum FilterOperator {
		EQ("eq", true), NE("ne", true), LT("lt", true), LTE("lte", true), GT("gt", true), GTE("gte", true),
		/**
		 * relational is false only for the two null checks, the operators built without a value.
		 */
		LIKE("like", true), NOT_LIKE("not-like", true), IN("in", true), NOT_IN("not-in", true), IS_NULL("null", false),
		IS_NOT_NULL("not-null", false);
		
		/**
		 * Built lazily by createOperatorMap; volatile so a thread that sees it non-null also sees
		 * the filled map.
		 */
		private static volatile Map<String, FilterOperator> operatorMap;
		
		private final String operator;
		
		private final boolean relational;
		
		private FilterOperator(String operator, boolean relational) {
			this.operator = operator;
			this.relational = relational;
		}
		
		public String getOperator() {
			return operator;
		}
		
		public boolean isRelational() {
			return relational;
		}
		
		/**
		 * Looks up by token, not by enum name: "not-like" gives NOT_LIKE, while "NOT_LIKE" or an
		 * unknown token gives null.
		 */
		public static FilterOperator fromOperator(String operator) {
			if (operatorMap == null) {
				createOperatorMap();
			}
			return operatorMap.get(operator);
		}
		
		/**
		 * Synchronized and rechecked so threads racing past the null check in fromOperator build
		 * the map only once; toMap would throw on a repeated token, and every token here is
		 * distinct.
		 */
		private static synchronized void createOperatorMap() {
			if (operatorMap == null) {
				operatorMap = Arrays.stream(values()).collect(Collectors.toMap(op -> op.getOperator(), Function.identity()));
			}
		}
	}
}
