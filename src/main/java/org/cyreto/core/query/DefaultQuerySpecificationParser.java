package org.cyreto.core.query;

import java.util.ArrayList;
import java.util.List;

import org.cyreto.core.exception.NotViableException;
import org.cyreto.core.query.OrderSpecification.Direction;
import org.cyreto.core.query.filter.CompoundFilter;
import org.cyreto.core.query.filter.FilterCriteria;
import org.cyreto.core.query.filter.FilterCriteria.FilterOperator;

/**
 * Reads a sort such as <code>name,age:desc</code> and a filter such as
 * <code>age:gte:30,status:in:NEW|OPEN,email:null</code>; all criteria of a filter are joined by AND.
 */
public class DefaultQuerySpecificationParser implements QuerySpecificationParser {

	@Override
	public QuerySpecification parse(Integer page, Integer perPage, String sort, String filter) {
		QuerySpecification querySpecification = new QuerySpecification(page, perPage);
		if (sort != null && !sort.isBlank()) {
			List<OrderSpecification> orders = new ArrayList<>();
			for (String order : sort.split(",")) {
				orders.add(parseOrder(order));
			}
			querySpecification.setSort(orders);
		}
		if (filter != null && !filter.isBlank()) {
			CompoundFilter compoundFilter = CompoundFilter.and();
			for (String criteria : filter.split(",")) {
				compoundFilter.getFilters().add(parseCriteria(criteria));
			}
			querySpecification.setFilter(compoundFilter);
		}
		return querySpecification;
	}

	/**
	 * <code>property</code>, <code>property:asc</code> or <code>property:desc</code>, in any case.
	 */
	protected OrderSpecification parseOrder(String order) {
		String[] parts = order.split(":", 2);
		if (parts[0].isEmpty()) {
			throw new NotViableException("Missing property in sort '" + order + "'");
		}
		if (parts.length == 1) {
			return new OrderSpecification(parts[0], Direction.ASC);
		}
		try {
			return new OrderSpecification(parts[0], Direction.valueOf(parts[1].toUpperCase()));
		} catch (IllegalArgumentException e) {
			throw new NotViableException("Unknown direction '" + parts[1] + "' in sort '" + order + "'", e);
		}
	}

	/**
	 * <code>property:operator:value</code>; the value is all that follows the second colon, values of
	 * in and not-in are separated by |, and an operator that is not relational takes none.
	 */
	protected FilterCriteria parseCriteria(String criteria) {
		String[] parts = criteria.split(":", 3);
		if (parts[0].isEmpty()) {
			throw new NotViableException("Missing property in filter '" + criteria + "'");
		}
		FilterOperator operator = parts.length > 1 ? FilterOperator.fromOperator(parts[1]) : null;
		if (operator == null) {
			throw new NotViableException("Unknown operator in filter '" + criteria + "'");
		}
		if (!operator.isRelational()) {
			return new FilterCriteria(operator, parts[0]);
		}
		if (parts.length < 3) {
			throw new NotViableException("Missing value in filter '" + criteria + "'");
		}
		if (operator == FilterOperator.IN || operator == FilterOperator.NOT_IN) {
			return new FilterCriteria(operator, parts[0], List.of(parts[2].split("\\|")));
		}
		return new FilterCriteria(operator, parts[0], parts[2]);
	}
}
