/*
 * Declares the logging callbacks a message consumer implements: single messages at info, warning,
 * error, debug, trace and fatal levels, a message at an explicit integer level, a message with a
 * string array, string pairs, and connection entries made of three strings and a flag.
 */
package ZenriRel;

public abstract interface MessageSink
{
  public abstract void logInfo(String paramString);
  
  public abstract void logWarning(String paramString);
  
  public abstract void logConnection(String paramString1, String paramString2, String paramString3, boolean paramBoolean);
  
  public abstract void logError(String paramString);
  
  public abstract void logAt(int paramInt, String paramString);
  
  public abstract void logArgs(String paramString, String[] paramArrayOfString);
  
  public abstract void logDebug(String paramString);
  
  public abstract void logTrace(String paramString);
  
  public abstract void logFatal(String paramString);
  
  public abstract void logPair(String paramString1, String paramString2);
  
  public abstract void logConnectionWarning(String paramString1, String paramString2, String paramString3, boolean paramBoolean);
  
  public abstract void logWarningPair(String paramString1, String paramString2);
}
