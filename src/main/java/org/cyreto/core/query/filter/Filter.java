/*
 * CompoundFilter overrides this default false with true.
 */
package org.cyreto.core.query.filter;

public interface Filter {
	
	default boolean isCompoundFilter() {
		return false;
	}

}
