package ZenriRel;

// A class named by a connection setting that is handed the connection it serves.
public interface ConfigAware {
	void setConfig(ProviderApi config);
}
