/*
 * Metadata connection with a fixed provider name that, after the base connect, replaces settings
 * with newly created, enabled ones.
 */
package ZenriRel;

public class Dynamics365Connection extends BaseMetaData {
    public Dynamics365Connection(ProviderApi connectionHolder) {
        super(connectionHolder);
    }

    @Override
    public String getProviderName() {
        return "Dynamics365";
    }

    @Override
    protected void onConnect(boolean schema) throws Exception {
        super.onConnect(schema);
        initializeModel();
    }

    /**
     * Null or empty urls return false before any contains check.
     */
    public static boolean isDynamics365Url(final String url) {
        return (!StringUtils.isNullOrEmpty(url) && (StringUtils.contains(url, "Dynamics365") || StringUtils.contains(url, "cdata.jdbc.dynamics365.Dynamics365Driver")));
    }

    private void initializeModel() {
        settings = createSettings();
        settings.enabled = true;
    }
}
