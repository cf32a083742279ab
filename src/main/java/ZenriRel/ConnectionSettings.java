package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionSettings extends ConnectionContext implements ProviderApi {

	private int retryCount;
	private long lastAccessTime;
	private long createdTime;
	private boolean configOnly;
	
	private ConfigData config;

	public ConnectionSettings(String schemaName) {
		super(schemaName);
		
		createdTime = System.currentTimeMillis();
	}

	@Override
	public ConfigMap createRecord() {
		return new ConfigMap();
	}
	
	public boolean isConfigOnly() {
		return configOnly;
	}
	
	public void setConfigOnly(boolean f) {
		configOnly = f;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void setRetryCount(int i) {
		retryCount = i;
	}
	
	public long getLastAccessTime() {
		return lastAccessTime;
	}
	
	public void setLastAccessTime(long l) {
		lastAccessTime = l;
	}
	
	public ConfigData getConfig() {
		return config;
	}

	public void setConfig(ConfigData config) {
		this.config = config;
		
		setLastAccessTime(System.currentTimeMillis());
		
		setUrl(config.getUrl());
		setDriver(config.getDriver());
	}
	
	public void applyConfig(ConfigData config) {
		Hashtable props = config.getPropertyMap();
		
		if (props != null) {
			setProperties(props);
		} else {
			Hashtable map = config.getSettings();
			Enumeration ee = map.keys();

			while (ee.hasMoreElements()) {
				String key = (String) ee.nextElement();
				setOption(key, map.get(key));
			}
			
			map = new Hashtable();
			
			ee = properties.keys();

			while (ee.hasMoreElements()) {
				String key = (String) ee.nextElement();
				map.put(key, properties.get(key));
			}

			config.setPropertyMap(map);
		}
		
		String v = (String) config.getSettings().get("DriverConfigOnly".toLowerCase());
		
		if(StringUtils.toBoolean(v, false)) {
			setConfigOnly(true);
		}
	}
	
	// Set the connection settings as a Hashtable.
	public void setProperties( Hashtable ht ) {
		properties.clear();
		
		Enumeration e = ht.keys();
		
		while( e.hasMoreElements() ) {
			String key = (String) e.nextElement();
			properties.put( key, ht.get( key ) );
		}
	}
	
}
