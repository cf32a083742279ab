package ZenriRel;

// Proxy or firewall settings of a feed call as given in the script: server, port, credentials, auth scheme, SSL mode and firewall type.
public class ProxySettings
{
  public String autoDetect;
  public String server;
  public String user;
  public String password;
  public String port;
  public String authScheme;
  public String sslMode;
  public String firewallType;
}
