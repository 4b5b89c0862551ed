/*
 * Tests DefaultQuerySpecificationParser. It checks that paging, sort keys and an AND compound of
 * criteria are read from text. Unreadable text must throw NotViableException with the offending
 * text in the message. Blank sort and filter input must leave both unset.
 */
package org.cyreto.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.cyreto.core.exception.NotViableException;
import org.cyreto.core.query.OrderSpecification.Direction;
import org.cyreto.core.query.filter.CompoundFilter;
import org.cyreto.core.query.filter.CompoundFilter.CompoundOperator;
import org.cyreto.core.query.filter.FilterCriteria;
import org.cyreto.core.query.filter.FilterCriteria.FilterOperator;
import org.junit.jupiter.api.Test;

class DefaultQuerySpecificationParserTest {

	private final QuerySpecificationParser parser = new DefaultQuerySpecificationParser();

	@Test
	void parsesPagingSortAndFilter() {
		// "DESC" is in upper case, which works because directions are read in any case.
		QuerySpecification spec = parser.parse(2, 10, "name,age:DESC", "age:gte:30,status:in:NEW|OPEN,email:null");
		assertEquals(2, spec.getPage());
		assertEquals(10, spec.getPageSize());
		assertEquals("name", spec.getSort().get(0).getProperty());
		assertEquals(Direction.ASC, spec.getSort().get(0).getDirection());
		assertEquals("age", spec.getSort().get(1).getProperty());
		assertEquals(Direction.DESC, spec.getSort().get(1).getDirection());
		CompoundFilter filter = (CompoundFilter) spec.getFilter();
		assertEquals(CompoundOperator.AND, filter.getOperator());
		assertEquals(3, filter.getFilters().size());
		// The value stays the string "30"; conversion to the attribute's type is left to the query
		// service.
		assertCriteria(filter, 0, FilterOperator.GTE, "age", "30");
		assertCriteria(filter, 1, FilterOperator.IN, "status", List.of("NEW", "OPEN"));
		// "null" is the token for IS_NULL, which takes no value, so the criterion's value is null.
		assertCriteria(filter, 2, FilterOperator.IS_NULL, "email", null);
		// Criteria built by the parser compare ignoring case by default.
		assertTrue(((FilterCriteria) filter.getFilters().get(0)).isIgnoreCase());
	}

	@Test
	void rejectsWhatItCannotRead() {
		// These cover an unknown operator, a relational operator without a value, and a missing
		// property.
		for (String filter : List.of("age:between:1", "age:eq", ":eq:1")) {
			assertTrue(assertThrows(NotViableException.class, () -> parser.parse(null, null, null, filter))
					.getMessage().contains(filter));
		}
		// These cover an unknown direction and a missing property.
		for (String sort : List.of("age:up", ":asc")) {
			assertTrue(assertThrows(NotViableException.class, () -> parser.parse(null, null, sort, null))
					.getMessage().contains(sort));
		}
	}

	@Test
	void blankSortAndFilterStayUnset() {
		// A blank " " and an empty "" are both treated as absent, so sort and filter stay null.
		QuerySpecification spec = parser.parse(null, null, " ", "");
		assertNull(spec.getSort());
		assertNull(spec.getFilter());
	}

	/**
	 * Checks one leaf of the compound by index; the cast fails if that child is itself a compound.
	 */
	private void assertCriteria(CompoundFilter filter, int index, FilterOperator operator, String property, Object value) {
		FilterCriteria criteria = (FilterCriteria) filter.getFilters().get(index);
		assertEquals(operator, criteria.getOperator());
		assertEquals(property, criteria.getProperty());
		assertEquals(value, criteria.getValue());
	}
}
