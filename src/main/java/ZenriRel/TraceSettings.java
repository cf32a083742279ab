package ZenriRel;

// A component's OAuth settings (client, secret, access and refresh token) and log level, read and set as OAuth* and LogLevel configuration; the access token becomes a Bearer authorization.
public class TraceSettings
{
	private final OAuth oauth = new OAuth();
	private int logLevel = 1;
	private boolean needsRefresh;

	public TraceSettings(Object listener, Object key, Object owner)
	{
	}

	public static class OAuth
	{
		private String clientId = "";
		private String clientSecret = "";
		private String accessToken = "";
		private String refreshToken = "";

		public void setClientId(String value) { clientId = value; }
		public String getClientId() { return clientId; }
		public void setClientSecret(String value) { clientSecret = value; }
		public String getClientSecret() { return clientSecret; }
		public void setAccessToken(String value) { accessToken = value; }
		public String getAccessToken() { return accessToken; }
		public void setRefreshToken(String value) { refreshToken = value; }
		public String getRefreshToken() { return refreshToken; }
	}

	public void configure(String clientId, String clientSecret, String accessToken)
	{
		oauth.setClientId(clientId);
		oauth.setClientSecret(clientSecret);
		oauth.setAccessToken(accessToken);
		oauth.setRefreshToken("");
		needsRefresh = false;
	}

	public OAuth oauth()
	{
		return oauth;
	}

	public boolean isEnabled()
	{
		return oauth.getClientId().length() > 0 || oauth.getAccessToken().length() > 0;
	}

	public String getToken()
	{
		return oauth.getAccessToken().length() > 0 ? "Bearer " + oauth.getAccessToken() : "";
	}

	public boolean needsRefresh()
	{
		return needsRefresh;
	}

	public void setNeedsRefresh(boolean value)
	{
		needsRefresh = value;
	}

	public boolean handlesProperty(PropertyAccessor prop)
	{
		return prop.is("OAuthClientId") || prop.is("OAuthClientSecret") || prop.is("OAuthAccessToken") || prop.is("OAuthRefreshToken");
	}

	public String getProperty(PropertyAccessor prop)
	{
		if (prop.is("OAuthClientId"))
		{
			if (prop.isGet())
				return oauth.getClientId();
			oauth.setClientId(prop.stringValue());
		}
		else if (prop.is("OAuthClientSecret"))
		{
			if (prop.isGet())
				return oauth.getClientSecret();
			oauth.setClientSecret(prop.stringValue());
		}
		else if (prop.is("OAuthAccessToken"))
		{
			if (prop.isGet())
				return oauth.getAccessToken();
			oauth.setAccessToken(prop.stringValue());
			needsRefresh = true;
		}
		else if (prop.is("OAuthRefreshToken"))
		{
			if (prop.isGet())
				return oauth.getRefreshToken();
			oauth.setRefreshToken(prop.stringValue());
		}
		else if (prop.is("LogLevel"))
		{
			if (prop.isGet())
				return String.valueOf(logLevel);
			logLevel = prop.intValue();
		}
		return "";
	}
}
