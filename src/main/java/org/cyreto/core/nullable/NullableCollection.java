/*
 * Wraps a possibly null collection so it can be streamed without a null check; stream gives an
 * empty stream when no collection is held.
 */
package org.cyreto.core.nullable;

import java.util.Collection;
import java.util.stream.Stream;

public class NullableCollection<C extends Collection<T>, T> extends NullableObject<C> {
	
	private static final long serialVersionUID = 1L;

	protected NullableCollection(C collection) {
		super(collection);
	}
	
	public static <C extends Collection<T>, T> NullableCollection<C, T> of(C t) {
		return new NullableCollection<>(t);
	}

	public Stream<T> stream() {
		C object = get();
		if (object != null) {
			return object.stream();
		}
		return Stream.empty();
	}
}
