/*
 * Turns a QuerySpecification into JPA Criteria queries and runs them. executeQuery builds a select
 * whose where clause comes from toPredicate and whose order list comes from the sort keys, then
 * applies paging or a limit to the typed query. It then runs up to two count queries through
 * count, which reuses toPredicate on a fresh root. toPredicate walks the filter tree recursively:
 * compound filters combine their children's predicates, and each leaf criterion becomes one
 * comparison. The EntityManager is the only state, and every call goes through it.
 */
package org.cyreto.core.query;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.cyreto.core.query.OrderSpecification.Direction;
import org.cyreto.core.query.filter.CompoundFilter;
import org.cyreto.core.query.filter.Filter;
import org.cyreto.core.query.filter.FilterCriteria;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

/**
 * Runs a QuerySpecification with the JPA Criteria API. Values go to the provider as given, so it
 * converts them to the attribute's type.
 */
public class JpaQueryService implements QueryService {

	/**
	 * Every query and count below is built and run through this one manager, so calls share its
	 * persistence context.
	 */
	private final EntityManager entityManager;

	public JpaQueryService(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@Override
	public <T> QueryResult<T> executeQuery(Class<T> entityType, QuerySpecification querySpecification) {
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<T> query = builder.createQuery(entityType);
		Root<T> root = query.from(entityType);
		if (querySpecification.isFiltered()) {
			query.where(toPredicate(querySpecification.getFilter(), root, builder));
		}
		if (querySpecification.isSorted()) {
			List<Order> orders = querySpecification.getSort().stream()
					.map(order -> order.getDirection() == Direction.DESC ? builder.desc(root.get(order.getProperty()))
							: builder.asc(root.get(order.getProperty())))
					.collect(Collectors.toList());
			query.orderBy(orders);
		}
		TypedQuery<T> typedQuery = entityManager.createQuery(query);
		Integer maxResults = querySpecification.getLimit();
		if (querySpecification.hasPagination()) {
			// Skips the rows of earlier pages: page 3 with page size 10 skips 20 rows, and page 2
			// with size 1 skips 1.
			typedQuery.setFirstResult((querySpecification.getPage() - 1) * querySpecification.getPageSize());
			// a limit caps the page, it never widens it
			if (maxResults == null || maxResults > querySpecification.getPageSize()) {
				// Limit 1 with page size 3 keeps 1, limit 5 with page size 3 becomes 3, and no
				// limit becomes the page size.
				maxResults = querySpecification.getPageSize();
			}
		}
		// Without paging, a limit alone still caps the rows; with neither, no maximum is set and
		// every matching row is returned.
		if (maxResults != null) {
			typedQuery.setMaxResults(maxResults);
		}
		// The total ignores the filter, so it is the row count of the whole entity type; it costs
		// a separate query on each call.
		Long totalElements = count(entityType, null);
		// With no filter the filtered count equals the total, so the second count query is
		// skipped.
		Long filteredElements = querySpecification.isFiltered() ? count(entityType, querySpecification.getFilter())
				: totalElements;
		// Content holds only the requested page, while both counts cover all matching rows
		// regardless of paging.
		return new QueryResult<>(typedQuery.getResultList(), filteredElements, totalElements);
	}

	/**
	 * Counts the entities that the filter matches, or all of them where it is null.
	 */
	protected Long count(Class<?> entityType, Filter filter) {
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> query = builder.createQuery(Long.class);
		Root<?> root = query.from(entityType);
		// Selects count(root), so getSingleResult below yields one Long.
		query.select(builder.count(root));
		if (filter != null) {
			query.where(toPredicate(filter, root, builder));
		}
		return entityManager.createQuery(query).getSingleResult();
	}

	/**
	 * NOT negates the and of all its children.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Predicate toPredicate(Filter filter, Root<?> root, CriteriaBuilder builder) {
		// Children are converted first by recursive calls, so nested compounds of any depth become
		// nested predicates.
		if (filter.isCompoundFilter()) {
			CompoundFilter compoundFilter = (CompoundFilter) filter;
			Predicate[] predicates = compoundFilter.getFilters().stream().map(child -> toPredicate(child, root, builder))
					.toArray(Predicate[]::new);
			switch (compoundFilter.getOperator()) {
			case OR:
				return builder.or(predicates);
			case NOT:
				// NOT(a, b) matches rows where a and b do not both hold, not rows where neither
				// holds.
				return builder.not(builder.and(predicates));
			default:
				// AND, and any compound operator not listed above, joins the children with and.
				return builder.and(predicates);
			}
		}
		FilterCriteria criteria = (FilterCriteria) filter;
		// The adapter maps the incoming property name to the entity attribute, e.g. "years" to
		// "age"; without one the name is used as given.
		String property = criteria.getPropertyAdapter() != null ? criteria.getPropertyAdapter().adopt(criteria.getProperty())
				: criteria.getProperty();
		Expression path = root.get(property);
		Object value = criteria.getValue();
		// Both sides are lowered only for a String value on a String attribute, so "ANN" and "Ann"
		// both become "ann"; other types compare unchanged.
		if (criteria.isIgnoreCase() && value instanceof String && path.getJavaType() == String.class) {
			path = builder.lower(path);
			value = ((String) value).toLowerCase();
		}
		switch (criteria.getOperator()) {
		case EQ:
			return builder.equal(path, value);
		case NE:
			return builder.notEqual(path, value);
		case LT:
			return builder.lessThan(path, (Comparable) value);
		case LTE:
			return builder.lessThanOrEqualTo(path, (Comparable) value);
		case GT:
			return builder.greaterThan(path, (Comparable) value);
		case GTE:
			return builder.greaterThanOrEqualTo(path, (Comparable) value);
		case LIKE:
			return builder.like(path, (String) value);
		case NOT_LIKE:
			return builder.notLike(path, (String) value);
		case IN:
			// IN expects the value to be a Collection, as the parser builds for in and not-in.
			return path.in((Collection<?>) value);
		case NOT_IN:
			return builder.not(path.in((Collection<?>) value));
		case IS_NULL:
			return builder.isNull(path);
		default:
			// IS_NOT_NULL, and any operator not listed above, becomes a not-null test.
			return builder.isNotNull(path);
		}
	}
}
