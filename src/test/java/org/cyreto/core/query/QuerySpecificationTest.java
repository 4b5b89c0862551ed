/*
 * Checks that a page size given without a page makes the page 1.
 */
package org.cyreto.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuerySpecificationTest {

	@Test
	void pageSizeWithoutPageGivesFirstPage() {
		assertEquals(1, new QuerySpecification(null, 20).getPage());
	}
}
