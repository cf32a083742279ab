package ZenriRel;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;

// The JDBC driver: takes jdbc:salesforce: URLs, reads their settings as a connection string and opens the connection chain of SalesforceConfigRegistry over them.
public class SalesforceDriver implements Driver {
	static {
		try {
			DriverManager.registerDriver(new SalesforceDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.regionMatches(true, 0, ProductInfo.urlPrefix, 0, ProductInfo.urlPrefix.length());
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		ConnectionSettings settings = settingsOf(url, info);
		try {
			settings.setOption("OperationClasses", SalesforceConfigRegistry.operationClasses);
			settings.setOption("ProviderSettings", SalesforceConfigRegistry.settings);
			MetadataConnection2 chain = SalesforceConfigRegistry.createConnection(settings, TypeDescriptor.PRIMARY);
			settings.setOption("MetadataConnection", chain);
			return new SalesforceConnection(settings, chain);
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
	}

	static ConnectionSettings settingsOf(String url, Properties info) throws SQLException {
		ConnectionSettings settings = new ConnectionSettings("Salesforce");
		try {
			settings.setProperties(ConnectionStringParser.parse(ConnectionStringDefaults.buildConnectionString(url.substring(ProductInfo.urlPrefix.length()))));
		} catch (Exception e) {
			throw SalesforceConnection.sqlError(e);
		}
		settings.setUrl(url);
		if (info != null) {
			for (Map.Entry<Object, Object> entry : info.entrySet()) {
				if (entry.getValue() != null && !String.valueOf(entry.getValue()).isEmpty()) {
					settings.setOption(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
		}
		return settings;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return new DriverPropertyInfo[0];
		}
		ConnectionSettings settings = settingsOf(url, info);
		DriverPropertyInfo[] properties = new DriverPropertyInfo[settings.getNames().size()];
		for (int i = 0; i < properties.length; i++) {
			String name = settings.getNames().get(i);
			properties[i] = new DriverPropertyInfo(name, settings.get(name));
		}
		return properties;
	}

	public int getMajorVersion() {
		return Strings.toInt(versionPart(0), 1);
	}

	public int getMinorVersion() {
		return Strings.toInt(versionPart(1), 0);
	}

	private static String versionPart(int index) {
		String[] parts = ProductInfo.getProperty("Version").split("\\.");
		return index < parts.length ? parts[index] : null;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
