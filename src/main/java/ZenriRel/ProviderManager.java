package ZenriRel;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The providers a connection can be opened through, by name; "MySql Remoting JDBC" opens this driver's connection context from a jdbc:salesforce: URL.
final class ProviderManager {
  interface Provider {
    Object create(String connectionUrl) throws Exception;
  }

  private static final ProviderManager INSTANCE = new ProviderManager();
  private final Map<String, Provider> providers = new ConcurrentHashMap<String, Provider>();

  private ProviderManager() {
    register("MySql Remoting JDBC", url -> {
      if (!new SalesforceDriver().acceptsURL(url)) {
        throw new DriverSQLException("The connection string must start with " + ProductInfo.urlPrefix);
      }
      return SalesforceDriver.settingsOf(url, null);
    });
  }

  static ProviderManager getInstance() {
    return INSTANCE;
  }

  private void register(String name, Provider provider) {
    providers.put(name.toLowerCase(Locale.ROOT), provider);
  }

  Object create(String name, String connectionUrl) throws Exception {
    Provider provider = name == null ? null : providers.get(name.toLowerCase(Locale.ROOT));
    if (provider == null) {
      throw new DriverSQLException("No provider is named " + name + ".");
    }
    return provider.create(connectionUrl);
  }
}
