/*
 * Maps one property name string to another; FilterCriteria may carry one.
 */
package org.cyreto.core.query;

public interface PropertyAdapter {

	String adopt(String property);

}
