package ZenriRel;

// Base of the metadata providers of the data sources reached through a provider API: connects once and keeps the source's capability settings.
public class BaseMetaData extends BaseMetaDataBase {
    protected final ProviderApi api;
    protected ConfigOptions settings;
    private boolean connected;

    public BaseMetaData(ProviderApi api) {
        this.api = api;
    }

    public String getProviderName() {
        return api == null ? null : api.getProviderName();
    }

    public ConfigOptions createSettings() {
        return new ConfigOptions();
    }

    protected void onConnect(boolean schemaOnly) throws Exception {
        settings = createSettings();
    }

    protected void ensureConnected() throws Exception {
        if (!connected) {
            onConnect(false);
            connected = true;
        }
    }
}
