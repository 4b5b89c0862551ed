/*
 * Holds a value that may be null and hands it out raw, as an Optional that is empty for null, or
 * as text where null prints as <null>.
 */
package org.cyreto.core.nullable;

import java.io.Serializable;
import java.util.Optional;

public class NullableObject<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T object;
	
	protected NullableObject(T t) {
		this.object = t;
	}
	
	public static <T> NullableObject<T> of(T t) {
		return new NullableObject<>(t);
	}

	public T get() {
		return object;
	}
	
	public Optional<T> optional() {
		if (object != null) {
			return Optional.of(object);
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		if (object != null) {
			return object.toString();
		}
		return "<null>";
	}
}
