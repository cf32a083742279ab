/*
 * Combines BaseQuery and Result with setters for the query text and its positional parameters.
 */
package ZenriRel;

interface ParameterizedQuery extends BaseQuery, Result {
	void setQuery(String query) throws Exception;

	void setParams(Object[] params);
}
