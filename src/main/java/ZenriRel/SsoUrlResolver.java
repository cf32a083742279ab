package ZenriRel;

import java.util.Map;
import java.util.TreeMap;

// Looks up single sign-on settings (token URLs, resource, ...) in the connection's SSOProperties string.
class SsoUrlResolver {
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  SsoUrlResolver(BindOptions options) {
    String ssoProperties = options.getOption("SSOProperties");
    if (StringUtils.isNullOrEmpty(ssoProperties))
      return;
    try {
      ConnectionStringParser parser = new ConnectionStringParser(ssoProperties);
      NameValuePair2 pair;
      while ((pair = parser.nextPair()) != null) {
        if (pair.name != null)
          properties.put(pair.name, pair.value);
      }
    } catch (Exception e) {
      properties.clear();
    }
  }

  String resolve(String key) {
    return properties.get(key);
  }
}
