/*
 * Checks that NullableCollection around a null collection streams nothing instead of failing.
 */
package org.cyreto.core.nullable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NullableCollectionTest {

	@Test
	void nullCollectionStreamsEmpty() {
		assertEquals(0, NullableCollection.<List<String>, String>of(null).stream().count());
	}
}
