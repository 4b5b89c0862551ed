/*
 * Checks FilterOperator.fromOperator: the token "not-like" finds NOT_LIKE, and an unknown token
 * gives null rather than throwing.
 */
package org.cyreto.core.query.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.cyreto.core.query.filter.FilterCriteria.FilterOperator;
import org.junit.jupiter.api.Test;

class FilterCriteriaTest {

	@Test
	void operatorIsFoundByToken() {
		assertEquals(FilterOperator.NOT_LIKE, FilterOperator.fromOperator("not-like"));
		assertNull(FilterOperator.fromOperator("unknown"));
	}
}
