/*
 * Checks NullableObject around null: its optional is empty and its toString prints "<null>".
 */
package org.cyreto.core.nullable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NullableObjectTest {

	@Test
	void nullValueIsEmptyAndPrintsNull() {
		NullableObject<String> nullable = NullableObject.of(null);
		assertTrue(nullable.optional().isEmpty());
		assertEquals("<null>", nullable.toString());
	}
}
