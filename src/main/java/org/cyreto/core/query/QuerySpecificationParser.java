/*
 * Builds a QuerySpecification from paging numbers and sort and filter strings.
 */
package org.cyreto.core.query;

public interface QuerySpecificationParser {

	QuerySpecification parse(Integer page, Integer perPage, String sort, String filter);
}
