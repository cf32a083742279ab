package ZenriRel;

// The HTTP settings an rsb:call gives the operation it runs: credentials, method, headers, proxy and SSL protocols.
public class HttpSettings {
	public String operation;
	public String user;
	public String password;
	public String authToken;
	public String httpMethod;
	public int authScheme;
	public String headers;
	public String proxyHost;
	public int proxyPort;
	public String proxyUser;
	public String proxyPassword;
	public int proxyAuthScheme;
	public int proxySslType;
	public int sslProtocols;
}
