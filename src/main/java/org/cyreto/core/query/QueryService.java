/*
 * Runs a query specification against one entity type and returns typed results.
 */
package org.cyreto.core.query;

public interface QueryService {

	<T> QueryResult<T> executeQuery(Class<T> entityType, QuerySpecification querySpecification);
}
