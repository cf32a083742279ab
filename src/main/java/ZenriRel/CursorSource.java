package ZenriRel;

import java.util.Hashtable;

// Runs one page of a query for a paging cursor; the parameters carry the page token under "rows@next".
public interface CursorSource {
  ResultSet2 execute(ApiRequest request, Object query, Hashtable parameters) throws Exception;
}
