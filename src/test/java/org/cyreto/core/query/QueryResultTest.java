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
}
