/*
 * Tests QueryResult. A builder given only a total reports it as the filtered count too. map
 * converts the content while keeping both counts.
 */
package org.cyreto.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class QueryResultTest {

	@Test
	void builderWithoutFilteredCountUsesTotal() {
		QueryResult<String> result = QueryResult.<String>builder().content(List.of("a")).totalElements(50l).build();
		assertEquals(50l, result.getFilteredElements());
		assertEquals(50l, result.getTotalElements());
	}

	@Test
	void mapKeepsBothCounts() {
		// Each element is mapped in order, 1 to "n1" and so on; the counts 3 and 10 carry over
		// unchanged.
		QueryResult<String> mapped = new QueryResult<>(List.of(1, 2, 3), 3l, 10l).map(number -> "n" + number);
		assertEquals(List.of("n1", "n2", "n3"), mapped.getContent());
		assertEquals(3l, mapped.getFilteredElements());
		assertEquals(10l, mapped.getTotalElements());
	}
}
