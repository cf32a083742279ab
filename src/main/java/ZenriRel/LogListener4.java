/*
 * Declares the callbacks a log listener must implement; each returns void and takes some mix of
 * codes, names, text, flags, timing values or raw bytes, with no call order set here.
 */
package ZenriRel;

/**
 * Extends Listener, so an implementer must also meet that type's contract.
 */
public interface LogListener4 extends Listener {
  void onMessage(int paramInt, String paramString);
  
  void onNamedMessage(String paramString1, int paramInt, String paramString2);
  
  void onWarning(int paramInt, String paramString);
  
  void onNamedText(String paramString1, String paramString2);
  
  void onFlags(String paramString, boolean[] paramArrayOfboolean);
  
  void onStatementDetails(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);
  
  void onNamedWarning(String paramString1, int paramInt, String paramString2);
  
  void onCodedMessage(int paramInt, String paramString1, String paramString2);
  
  void onTimedEvent(String paramString1, String paramString2, String paramString3, long paramLong, String paramString4, String paramString5);
  
  void onNamedError(String paramString1, String paramString2);
  
  void onLevel(int paramInt);
  
  /**
   * Passes a byte array with two ints and a long.
   */
  void onBinaryData(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfbyte);
  
  void onCount(int paramInt);
  
  void onCodedWarning(int paramInt, String paramString);
}
