package ZenriRel;

// Values kept for the session of a request's connection (e.g. the last API limit info), or on the request itself when it carries no connection.
final class RequestCache {
  private RequestCache() {
  }

  static void put(ConnectionConfig request, String key, Object value) {
    StateStore store = storeOf(request);
    if (store != null)
      store.put(key, value);
    else
      request.setAttribute("cache:" + key, value);
  }

  static Object get(ConnectionConfig request, String key) {
    StateStore store = storeOf(request);
    return store != null ? store.get(key) : request.getAttribute("cache:" + key);
  }

  private static StateStore storeOf(ConnectionConfig request) {
    Object connection = request == null ? null : request.getAttribute("connection");
    return connection instanceof BindOptions ? ((BindOptions) connection).getSessionStore() : null;
  }
}
