/*
 * Exposes a query, its parameters as a flat list and grouped by clause type, and options.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.List;

public interface QueryContext2
{
    Completeness getQuery();
    List<Object> getParams();
    Hashtable<ClauseType, List<Object>> getParamsByField();
    Hashtable<Object, Object> getOptions();
}
