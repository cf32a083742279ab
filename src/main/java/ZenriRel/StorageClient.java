package ZenriRel;

public class StorageClient implements BaseSource {

  private StorageSession client = null;

  /**
   * StorageClient constructor.
   */
  public StorageClient() {
    this(null);
  }

  // BaseSource callbacks, forwarded to the listener when one is set.
  @Override
  public void onStatus(int status) {
    if (listener != null)
      listener.onStatus(status);
  }

  @Override
  public void onMessage(int status, String content) {
    if (listener != null)
      listener.onMessage(status, content);
  }

  @Override
  public void setFlags(int transferred, int total, boolean noThrow[]) {
    if (listener != null)
      listener.setFlags(transferred, total, noThrow);
  }

  @Override
  public void onPair(String name, String value) {
    if (listener != null)
      listener.onPair(name, value);
  }

  @Override
  public void onEvent(int id, String name, String detail) {
    if (listener != null)
      listener.onEvent(id, name, detail);
  }

  @Override
  public void logRecord(int id, String name, String element, long thread, String type, String event, String status)
  {
    if (listener != null)
      listener.logRecord(id, name, element, thread, type, event, status);
  }

  @Override
  public void onMetric(int code, long thread, long data, int errno) {
    if (listener != null)
      listener.onMetric(code, thread, data, errno);
  }

  @Override
  public void onBlob(byte data[], String page, String description, String type, boolean cancel[]) {
    if (listener != null)
      listener.onBlob(data, page, description, type, cancel);
  }

  @Override
  public void onText(String text) {
    if (listener != null)
      listener.onText(text);
  }

  @Override
  public void onCode(int errno) {
    if (listener != null)
      listener.onCode(errno);
  }

  @Override
  public void onData(int type, long code, int errno, byte data[]) {
    if (listener != null)
      listener.onData(type, code, errno, data);
  }

  // Receives the forwarded events; may be null.
  private ClientEventSink listener = null;

  /**
   * StorageClient constructor.
   * @param listener  Custom client listener class.
   */
  public StorageClient(ClientEventSink listener) {
    this(listener, null);
  }

  /**
   * StorageClient constructor.
   * @param listener  Custom client listener class.
   * @param receiver  Custom client receiver class.
   */
  public StorageClient(ClientEventSink listener, Object receiver) {
    // Save the provided event-sink pointer.
    this.listener = listener;
    try {
      client = new StorageSession(this, receiver != null? receiver: this);
      // Flag stays set while the defaults below are applied.
      client.applyingDefaults = true;
      client.setActive(false);
      client.setName(""); // Name
      client.setContentId(0);
      client.setToken(""); // Token
      client.setPartCount(0);
      client.setPartNumber(0);
      client.setSizeLimit(0);
      client.setServiceKey("");
      client.setCompressionEnabled(false); // CompressionEnabled
      client.setRegion("us-east-1"); // Region
      client.setEndpoint(""); // Endpoint
      client.setRetryCount(0); // RetryCount
      client.setTimeout(60); // Timeout
    } catch (ApiException ignored) {
    }
    client.applyingDefaults = false;
  }

  /**
   * setName method for the client.
   * @param name  New name value.
   */
  public void setName(String name)
  {
    try {
      client.setName(name);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setToken method for the client.
   * @param token  New token value.
   */
  public void setToken(String token)
  {
    try {
      client.setToken(token);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProxyType method for the client.
   * @param protocol  Proxy type code.
   */
  public void setProxyType(int protocol)
  {
    try {
      client.getProxy().setType(protocol);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /*
   * Set the value by providing an Enum String.
   * @param protocol  One of NONE, TUNNEL, SOCKS4, SOCKS5 or SOCKS4A.
   */
  public void setProxyTypeByName(String protocol)
  {
    try {
      if (protocol == null)
        throw new ApiException("The Enum string value can't be null.");

      else if (protocol.equalsIgnoreCase("NONE"))
        setProxyType(0);
      else if (protocol.equalsIgnoreCase("TUNNEL"))
        setProxyType(1);
      else if (protocol.equalsIgnoreCase("SOCKS4"))
        setProxyType(2);
      else if (protocol.equalsIgnoreCase("SOCKS5"))
        setProxyType(3);
      else if (protocol.equalsIgnoreCase("SOCKS4A"))
        setProxyType(10);

      else
        throw new ApiException("The Enum string value '" + protocol + "' is invalid.");
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProxyHost method for the client.
   * @param host  Proxy host.
   */
  public void setProxyHost(String host)
  {
    try {
      client.getProxy().setHost(host);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProxyUsername method for the client.
   * @param account  Proxy user name.
   */
  public void setProxyUsername(String account)
  {
    try {
      client.getProxy().setUsername(account);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProxyPort method for the client.
   * @param port  Proxy port.
   */
  public void setProxyPort(int port)
  {
    try {
      client.getProxy().setPort(port);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProxyPassword method for the client.
   * @param password  Proxy password.
   */
  public void setProxyPassword(String password)
  {
    try {
      client.getProxy().setPassword(password);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * getContent method for the client.
   * @return  Content data.
   */
  public byte[] getContent()
  {
    return client.getContent();
  }

  /**
   * setContent method for the client.
   * @param content  Content data; a copy is stored.
   */
  public void setContent(byte[] content)
  {
    try {
      client.setContent(content != null? (byte[])content.clone(): null);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setCompressionEnabled method for the client.
   * @param compress  Whether compression is enabled.
   */
  public void setCompressionEnabled(boolean compress)
  {
    try {
      client.setCompressionEnabled(compress);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthType method for the client.
   * @param kind  Authentication type code.
   */
  public void setAuthType(int kind)
  {
    try {
      client.getAuth().setType(kind);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /*
   * Set the value by providing an Enum String.
   * @param kind  One of BASIC, DIGEST, PROPRIETARY, NONE, NTLM or NEGOTIATE.
   */
  public void setAuthTypeByName(String kind)
  {
    try {
      if (kind == null)
        throw new ApiException("The Enum string value can't be null.");

      else if (kind.equalsIgnoreCase("BASIC"))
        setAuthType(0);
      else if (kind.equalsIgnoreCase("DIGEST"))
        setAuthType(1);
      else if (kind.equalsIgnoreCase("PROPRIETARY"))
        setAuthType(2);
      else if (kind.equalsIgnoreCase("NONE"))
        setAuthType(3);
      else if (kind.equalsIgnoreCase("NTLM"))
        setAuthType(4);
      else if (kind.equalsIgnoreCase("NEGOTIATE"))
        setAuthType(5);

      else
        throw new ApiException("The Enum string value '" + kind + "' is invalid.");
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthEnabled method for the client.
   * @param enable  Whether authentication is enabled.
   */
  public void setAuthEnabled(boolean enable)
  {
    try {
      client.getAuth().setEnabled(enable);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthUsername method for the client.
   * @param username  Authentication user name.
   */
  public void setAuthUsername(String username)
  {
    try {
      client.getAuth().setUsername(username);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthFlags method for the client.
   * @param flags  Authentication flags.
   */
  public void setAuthFlags(int flags)
  {
    try {
      client.getAuth().setFlags(flags);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthPassword method for the client.
   * @param password  Authentication password.
   */
  public void setAuthPassword(String password)
  {
    try {
      client.getAuth().setPassword(password);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthRetries method for the client.
   * @param limit  New value code.
   */
  public void setAuthRetries(int limit)
  {
    try {
      client.getAuth().setRetries(limit);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /*
   * Set the value by providing an Enum String.
   * @param limit  One of AUTOMATIC, ALWAYS, NEVER or TUNNEL.
   */
  public void setProxyPolicyByName(String limit)
  {
    try {
      if (limit == null)
        throw new ApiException("The Enum string value can't be null.");

      else if (limit.equalsIgnoreCase("AUTOMATIC"))
        client.getProxy().setPolicy(0);
      else if (limit.equalsIgnoreCase("ALWAYS"))
        client.getProxy().setPolicy(1);
      else if (limit.equalsIgnoreCase("NEVER"))
        client.getProxy().setPolicy(2);
      else if (limit.equalsIgnoreCase("TUNNEL"))
        client.getProxy().setPolicy(3);

      else
        throw new ApiException("The Enum string value '" + limit + "' is invalid.");
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setAuthRealm method for the client.
   * @param realm  Authentication realm.
   */
  public void setAuthRealm(String realm)
  {
    try {
      client.getAuth().setRealm(realm);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setRegion method for the client.
   * @param name  Region identifier, e.g. us-east-1.
   */
  public void setRegion(String name)
  {
    try {
      client.setRegion(name);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setEndpoint method for the client.
   * @param host  Custom endpoint.
   */
  public void setEndpoint(String host)
  {
    try {
      client.setEndpoint(host);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setProvider method for the client.
   * @param provider  Provider code.
   */
  public void setProvider(int provider)
  {
    try {
      client.setProvider(provider);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /*
   * Set the value by providing an Enum String.
   * @param provider  Provider name, e.g. AMAZON_S3 or CUSTOM.
   */
  public void setProviderByName(String provider)
  {
    try {
      if (provider == null)
        throw new ApiException("The Enum string value can't be null.");

      else if (provider.equalsIgnoreCase("AMAZON_S3"))
        setProvider(0);
      else if (provider.equalsIgnoreCase("DIGITAL_OCEAN"))
        setProvider(1);
      else if (provider.equalsIgnoreCase("GOOGLE_STORAGE"))
        setProvider(2);
      else if (provider.equalsIgnoreCase("WASABI"))
        setProvider(3);
      else if (provider.equalsIgnoreCase("BACKBLAZE_B2"))
        setProvider(4);
      else if (provider.equalsIgnoreCase("HUAWEI"))
        setProvider(5);
      else if (provider.equalsIgnoreCase("ALIBABA"))
        setProvider(6);
      else if (provider.equalsIgnoreCase("IBM"))
        setProvider(7);
      else if (provider.equalsIgnoreCase("ORACLE"))
        setProvider(8);
      else if (provider.equalsIgnoreCase("LINODE"))
        setProvider(9);
      else if (provider.equalsIgnoreCase("CLOUDFLARE_R2"))
        setProvider(10);
      else if (provider.equalsIgnoreCase("SEAGATE_LYVE_CLOUD"))
        setProvider(11);
      else if (provider.equalsIgnoreCase("OORT_DSS"))
        setProvider(12);
      else if (provider.equalsIgnoreCase("CUSTOM"))
        setProvider(255);

      else
        throw new ApiException("The Enum string value '" + provider + "' is invalid.");
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * addOption method for the client.
   * @param type  Option definition.
   */
  public void addOption(String type)
  {
    try {
      client.addOption(new Certificate2(type));
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * addOption method for the client.
   * @param index  Option index.
   * @param general  First option value.
   * @param syntax  Second option value.
   * @param options  Third option value.
   */
  public void addOption(int index, String general, String syntax, String options)
  {
    try {
      client.addOption(new Certificate2(index, general, syntax, options));
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setRetryCount method for the client.
   * @param count  Retry count.
   */
  public void setRetryCount(int count)
  {
    try {
      client.setRetryCount(count);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * setTimeout method for the client.
   * @param seconds  Timeout value.
   */
  public void setTimeout(int seconds)
  {
    try {
      client.setTimeout(seconds);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * convertValue method for the client.
   * @param source  Input data to process.
   * @return  The client converted value.
   */
  public String convertValue(String source)
  {
    try {
      return client.convertValue(source);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * Sets the default bucket.
   * @param uri New value.
   */
  public void setDefaultBucket(String uri)

  {
    try {
      client.setDefaultBucket(uri);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * Gets the value of the Name property.
   */
  public String getName()

  {
    try {
      return client.getName();
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

  /**
   * Sets the value of the SessionName property.
   * @param value New SessionName property value.
   */
  public void setSessionName(String value)

  {
    try {
      client.setSessionName(value);
    } catch (ApiException error) {
      throw new ApiRuntimeException(error);
    }
  }

}
