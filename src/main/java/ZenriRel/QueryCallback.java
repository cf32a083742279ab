/*
 * Callback interface: a start hook plus a record hook receiving row data.
 */
package ZenriRel;

import java.util.Map;

public interface QueryCallback {
  void onBegin(String jobProgress) throws Exception;
  void onRecord(String jobProgress, int totalRows, String sessionId, String lastFetchUrl, Map<String, String> data) throws Exception;
}
