/*
 * Serves connection settings from a caller-supplied Hashtable and builds client, server and query
 * DateOptions from those settings. Each DateOptions is built on first request and cached
 * afterwards. Every lookup lowercases the requested name, so the table's keys must be lowercase to
 * be found. Culture comes from an optional ProviderApi. Many other SettingsSource members return
 * null or a default, or throw.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MapSettings implements SettingsSource
{
	/**
	 * Keeps the caller's table itself, not a copy, so putDefault writes appear in the caller's
	 * Hashtable and its changes appear here; cultureSource may be null.
	 */
	public MapSettings(Hashtable pairs, ProviderApi cultureSource) {
		setting = pairs;
		culture = cultureSource;
	}
	
	@Override
	public String getCatalogName() { return null; }
	@Override
	public String getSchemaName() { return null; }
	@Override
	public List<String> listNames() {
		// Returns keys exactly as stored, so names added through putDefault come back lowercased;
		// every key must be a String for the cast to succeed.
		List<String> result = new ArrayList<String>();
		Enumeration keys = setting.keys();
		while (keys.hasMoreElements())
			result.add((String)keys.nextElement());
		return result;
	}
	@Override
	public MetadataConnection2 getMetadata() {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public MetadataConnection2 getDefaultMetadata() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public TraceSink getTraceSink() {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public AttributedHolder getHolder(boolean sanitize) throws Exception {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getSetting(String name) {
		// Lowercases the name before lookup, so "UseGMTForDates" reads key "usegmtfordates"; a
		// missing key yields null, and a null name throws NullPointerException.
		return (String)setting.get(name.toLowerCase());
	}

	@Override
	public void putDefault (String name, String value) throws Exception
	{
		// Adds the value only when the lowercased name is absent, so an existing value is never
		// overwritten.
		if (!setting.containsKey(name.toLowerCase())) {
			setting.put (name.toLowerCase(), value);
		}
	}

	@Override
	public TableMetadata[] getTables(String dbName, String schema, String tableName) throws Exception {
		throw new Exception("Not implemented");
	}

	@Override
	public TableMetadata[] getViews(String dbName, String schema, String tableName) throws Exception {
		throw new Exception("Not implemented");
	}

	@Override
	public FieldMetadata[] getColumns(String dbName, String schema, String tableName) throws Exception {
		throw new Exception("Not implemented");
	}

	@Override
	public Object getProperty(ConnectionProperty prop) { return null; }
	@Override
	public String getQueryIdKey() { return qIdKey; }
	@Override
	public void registerFunction(SqlFunction f) {
	}
	@Override
	public QueryRewrite rewriteQuery(Statement2 query) { return null; }

  @Override
  public StatementFactory2 getStatementFactory() throws Exception {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public LogHandler getLogHandler() {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public Cache getCache() {
    throw new RuntimeException("Not implemented");
  }

  @Override
  public Scheduler getScheduler() {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public Object getService(Class service) {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public void log(int severity, LogCategory source, String message, Object... args) {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public Hashtable<String, DescribeResult> describeObject(Statement2 query) throws Exception {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public ProviderOptions getProviderOptions() {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public int getTimeoutSeconds() {
    throw new RuntimeException("Not implemented");
  }
  @Override
  public BindOptions getBindOptions() {
    throw new RuntimeException("Not implemented");
  }

	@Override
	public Cursor getCursor() {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public SchemaInfo getCulture() {
		// Without a ProviderApi the CultureDefaults default is used; otherwise the provider's
		// schema is returned on each call.
		if (culture == null) 
			return CultureDefaults.getDefault();
		return culture.getSchema();
	}
	@Override
	public DateOptions getClientDateOptions() {
		// Built once and then cached in clientDates, so settings changed later through putDefault
		// no longer affect the returned options; put defaults before the first call.
		if (clientDates == null) {
			clientDates = DateOptions.FACTORY.create();
			clientDates.setUseGmt(getBooleanSetting("UseGMTForDates", false));
			clientDates.setGmtFlag(getBooleanSetting("convertdatetimetogmt", false));
			clientDates.setConvertToGmt(getBooleanSetting("convertdatetimetogmt", false));
			// A failure to look up the Current time zone is swallowed: this method then sets no
			// time zone, and the remaining options are still filled in.
			try {
				clientDates.setTimeZone(DateOptions.getTimeZone("Current"));
			}
			catch (Exception ex) {}
			String format = getSetting("DateTimeStringFormat");
			// When Strings.isEmpty reports the setting empty, the built-in pattern is used; the
			// date and time formats below follow the same rule, e.g. an empty DateStringFormat
			// gives yyyy-MM-dd.
			if (Strings.isEmpty(format))
				format = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
			clientDates.setTimestampFormat(format);
			format = getSetting("DateStringFormat");
			if (Strings.isEmpty(format))
				format = "yyyy-MM-dd";
			clientDates.setDateFormat(format);
			format = getSetting("TimeStringFormat");
			if (Strings.isEmpty(format))
				format = "HH:mm:ss.fff";
			clientDates.setTimeFormat(format);
			// Client options carry no preferred parse formats, unlike the server options, which
			// take PreferredDateFormats.
			clientDates.setPreferredFormats(new String[] {});
			clientDates.setMode(DateOptions.Mode.Client);
			clientDates.setBooleanAsBit(getBooleanSetting("BooleanAsBit", false));
		}
		return clientDates;
	}

	@Override
	public DateOptions getServerDateOptions() {
		// Cached like the client options; here the GMT flag comes from ReportsGMTTime, which
		// defaults to true.
		if (serverDates == null) {
			serverDates = DateOptions.FACTORY.create();
			serverDates.setUseGmt(getBooleanSetting("UseGMTForDates", false));
			serverDates.setConvertToGmt(getBooleanSetting("convertdatetimetogmt", false));
			serverDates.setGmtFlag(getBooleanSetting("ReportsGMTTime", true));
			// Wraps the single setting in a one-element array; when the key is absent that element
			// is null.
			serverDates.setPreferredFormats(new String[] {getSetting("PreferredDateFormats")});
			// A non-empty SourceDatetimeStringFormat replaces the default timestamp pattern, while
			// the date pattern below is fixed.
			if (!Strings.isEmpty(getSetting("SourceDatetimeStringFormat")))
				serverDates.setTimestampFormat(getSetting("SourceDatetimeStringFormat"));
			else
				serverDates.setTimestampFormat("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
			serverDates.setDateFormat("yyyy-MM-dd");
			serverDates.setReplaceInvalidDates(getBooleanSetting("replaceinvaliddateswithnull", false));
			serverDates.setReplaceInvalidValues(getBooleanSetting("ReplaceInvalidValuesWithNull", false));
			serverDates.setMode(DateOptions.Mode.Server);
			// With no usable defaulttimestampscale setting the scale is 3.
			serverDates.setDefaultTimestampScale(getIntSetting("defaulttimestampscale", 3));
			serverDates.setEmptyDateValue(Strings.nullIfEmpty(getSetting("EmptyDateValue"), null));
		}
		return serverDates;
	}
	
	@Override
	public DateOptions getQueryDateOptions() {
		// Created from factory defaults only, with no settings applied, and then reused.
		if (queryDates == null) {
			queryDates = DateOptions.FACTORY.create();
		}
		return queryDates;
	}
	
	@Override
	public boolean getBooleanSetting(String name, boolean defVal) {
		try {
			// Any exception while reading or parsing falls back to defVal, so a lookup or parse
			// failure never reaches the caller.
			return Strings.parseBooleanOrDefault(getSetting(name), defVal);
		}
		catch (Exception ex) {
			return defVal;
		}
	}
	@Override
	public int getIntSetting(String name, int defVal) {
		try {
			// Same fallback rule as getBooleanSetting: any exception returns defVal.
			return Strings.parseIntOrDefault(getSetting(name), defVal);
		}
		catch (Exception ex) {
			return defVal;
		}
	}
	@Override
	public Object getObjectProperty(ConnectionProperty prop) {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public String getStringProperty(ConnectionProperty prop, String def) {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public String[] getStringArrayProperty(ConnectionProperty prop, String[] defVal) {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public boolean getBooleanProperty(ConnectionProperty prop, boolean defVal) {
		// Ignores prop and returns the caller's default.
		return defVal;
	}
	@Override
	public int getIntProperty(ConnectionProperty prop, int defVal) {
		throw new RuntimeException("Not implemented");
	}
	@Override
	public String getServerName() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public RowSet getRowSet() {
		throw new RuntimeException("Not implemented");
	}

	/**
	 * Shared by reference with the constructor's caller; keys are expected lowercase because every
	 * lookup lowercases the name first.
	 */
	private Hashtable setting = new Hashtable();
	private ProviderApi culture;
	/**
	 * Lazily built caches; null means not yet built.
	 */
	private DateOptions clientDates;
	private DateOptions serverDates;
	private DateOptions queryDates;
	/**
	 * Fixed key returned by getQueryIdKey.
	 */
	private String qIdKey = "Q-Id";
}
