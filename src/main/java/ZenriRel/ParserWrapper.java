/*
 * Adapts a CoreParser to an API without checked exceptions and relays parser events to an optional
 * listener. The constructor hands the wrapper itself to the parser as its ParserCallback and
 * applies fixed default settings. The configuration, query and feeding methods delegate to that
 * parser and rethrow its ApiException as ParserRuntimeException, so callers need no throws
 * clauses. The param and field getters read the parser's lists by index.
 */
package ZenriRel;

/**
 * Wraps a parser and forwards its callbacks to a listener.
 */
public class ParserWrapper implements ParserCallback
{
  private CoreParser parser = null;
  private ParserListener listener = null;


  /**
   * Starts with no listener, so events are dropped until setListener attaches one.
   */
  public ParserWrapper()
  {
    this(null);
  }
  
  
  public ParserWrapper(ParserListener listener)
  {
    // A null context makes the main constructor pass the wrapper itself as the parser's context.
    this(listener, null);
  }
  
  /**
   * Constructor
   */
  public ParserWrapper(ParserListener listener, Object context)
  {
    super();
    
    this.listener = listener;

    try
    {
      this.parser = new CoreParser(this, context == null ? this : context);
      // The initializing flag stays set while the defaults below are applied: validation off,
      // namespace awareness on, entity expansion on, and whitespace ignored.
      this.parser.initializing = true;

      this.parser.setValidating(false);
      this.parser.setNamespaceAware(true);
      this.parser.setExpandEntities(true);
      this.parser.setIgnoreWhitespace(true);

      // An empty source text primes the parser without content. Any ApiException thrown during
      // this setup is swallowed, so construction does not report it.
      this.parser.setSourceText(""); // Just initialize the parser
    }
    catch(ApiException mlex)
    {
    }

    // The flag is cleared outside the try, so it drops even when a setup call failed.
    this.parser.initializing = false;
  }
  

  public void setListener(ParserListener listener)
  {
    this.listener = listener;
  }
  

  /**
   * This setter, like most delegates below, wraps the parser's checked ApiException in a
   * ParserRuntimeException.
   */
  public void setNamespaceAware(boolean value)
  {
    try
    {
      this.parser.setNamespaceAware(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }
  

  public void setIgnoreWhitespace(boolean value)
  {
    try
    {
      this.parser.setIgnoreWhitespace(value);
    }
    catch(ApiException vme)
    {
      throw new ParserRuntimeException(vme);
    }
  }
  

  /**
   * Returns the number of parameters
   */
  public int getParamCount()
  {
    // The index getters do no bounds checking, so callers must keep the index between 0 and
    // getParamCount() minus one.
    return this.parser.getParams().size();
  }


  /**
   * Returns the name of the specified parameter
   */
  public String getParamName(int index)
  {
    // Each entry is cast to ParamInfo, so the params list must hold only ParamInfo objects; the
    // type and default getters rely on the same cast.
    return ((ParamInfo)this.parser.getParams().get(index)).getName();
  }


  /**
   * Returns the type of the specified parameter
   */
  public String getParamType(int index)
  {
    return ((ParamInfo)this.parser.getParams().get(index)).getType();
  }


  /**
   * Returns the default of the specified parameter
   */
  public String getParamDefault(int index)
  {
    return ((ParamInfo)this.parser.getParams().get(index)).getDefault();
  }
  

  /**
   * Returns the number of fields
   */
  public int getFieldCount()
  {
    // The field getters mirror the param getters: they cast each entry to FieldInfo, and valid
    // indexes run from 0 to getFieldCount() minus one.
    return this.parser.getFields().size();
  }


  /**
   * Returns the name of the specified field
   */
  public String getFieldName(int index)
  {
    return ((FieldInfo)this.parser.getFields().get(index)).getName();
  }


  /**
   * Returns the type of the specified field
   */
  public String getFieldType(int index)
  {
    return ((FieldInfo)this.parser.getFields().get(index)).getType();
  }


  /**
   * Returns the description of the specified field
   */
  public String getFieldDescription(int index)
  {
    return ((FieldInfo)this.parser.getFields().get(index)).getDescription();
  }


  public String getSchemaName()
  {
    return this.parser.getSchemaName();
  }


  public String getCatalogName()
  {
    return this.parser.getCatalogName();
  }
  

  public String getSourceName()
  {
    return parser.getSourceName();
  }
  

  public String getEncoding()
  {
    return parser.getEncoding();
  }


  public String getVersion()
  {
    return parser.getVersion();
  }


  public String getStatus()
  {
    return parser.getStatus();
  }

    
  public void reset()
  {
    try
    {
      this.parser.reset();
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }


  public void finish()
  {
    try
    {
      // Unlike the other delegates, finish checks for a null parser and simply does nothing in
      // that case.
      if (this.parser != null)
      {
        this.parser.finish();
      }
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }


  public void addKeyword(String value)
  {
    try
    {
      this.parser.addKeyword(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }
  

  public void setPrefix(String value)
  {
    try
    {
      parser.setPrefix(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }
  

  public String lookupName(String prefix)
  {
    String value = null;
    
    try
    {
      value = parser.lookupName(prefix);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
    
    return value;
  }
  

  public String resolveAlias(String value)
  {
    String encoded = null;
    
    try
    {
      encoded = parser.resolveAlias(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
    
    return encoded;
  }
  

  public boolean isKeyword(String value)
  {
    try
    {
      return parser.isKeyword(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }
  

  public void setSourceText(String value)
  {
    try
    {
      parser.setSourceText(value);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }


  public void feed(char[] buffer, int start, int count)
  {
    try
    {
      parser.feed(buffer, start, count);
    }
    catch(ApiException mlex)
    {
      throw new ParserRuntimeException(mlex);
    }
  }


  /**
   * This callback and all those below forward to the listener only when one is set; otherwise they
   * do nothing.
   */
  public void onOpen(String qName)
  {
    if (this.listener != null)
    {
      this.listener.onOpen(qName);
    }
  }
  
  
  public void onClose(String qName)
  {
    if (this.listener != null)
    {
      this.listener.onClose(qName);
    }
  }
        
        
  public void onAttribute(String qName, String valueName, String value, boolean specified)
  {
    if (this.listener != null)
    {
      this.listener.onAttribute(qName, valueName, value, specified);
    }
  }


  public void onText(String value)
  {
    if (this.listener != null)
    {
      this.listener.onText(value);
    }
  }


  public void onError(int type, String message)
  {
    if (listener != null)
    {
      listener.onError(type, message);
    }
  }

  
  public void onEntity(String entityName, String[] data)
  {
    if (this.listener != null)
    {
      this.listener.onEntity(entityName, data);
    }
  }

  public void onComment(String content)
  {
    if (this.listener != null)
    {
      this.listener.onComment(content);
    }
  }

  
  public void onCdata(String content)
  {
    if (this.listener != null)
    {
      this.listener.onCdata(content);
    }
  }
  
  
  public void onProcessing(String content)
  {
    if (this.listener != null)
    {
      this.listener.onProcessing(content);
    }
  }
  
  
  public void onPair(String name, String value)
  {
    if (this.listener != null)
    {
      this.listener.onPair(name, value);
    }
  }


  public void onDeclaration(String name, String value, String encoding, boolean mode)
  {
    if (this.listener != null)
    {
      this.listener.onDeclaration(name, value, encoding, mode);
    }
  }

    
  public void onParam(String name, String value)
  {
    if (this.listener != null)
    {
      this.listener.onParam(name, value);
    }
  }
}
