/*
 * Emits a single row holding the Current, Limit and Type values of the cached API limit entry.
 * When the request cache has no LimitInfo entry, it first initializes the settings and runs a
 * one-row query through a QueryHandler, then reads the entry.
 */
package ZenriRel;

import java.util.Hashtable;

/**
 * Reports the API limit information.
 */
public class ApiLimitInfo extends SalesforceQueryBase implements Callback {

  @Override
  public void execute(ApiRequest request) throws ParseException {
    if (RequestCache.get(request, "LimitInfo") == null) {
      initialize(request);
      settings.set("query", "SELECT Id FROM Account LIMIT 1");
      request.execute(new QueryHandler(), settings);
    }
    Hashtable limitInfoH = (Hashtable) RequestCache.get(request, "LimitInfo");
    ConfigMap row = request.getCurrentRow();
    row.reset(null);
    row.put("Current", (String) limitInfoH.get("current"));
    row.put("Limit", (String) limitInfoH.get("limit"));
    row.put("Type", (String) limitInfoH.get("type"));
    request.commitRow();
  }

  @Override
  public String getOperationName() {
    return null;
  }
}
