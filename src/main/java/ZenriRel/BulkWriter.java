/*
 * Declares a write-only sink of typed put calls: int-keyed strings and names, string pairs, named
 * byte arrays, a blob with flags, text, counts and an int-long-int record with bytes. Every method
 * returns void, so implementations keep whatever they receive.
 */
package ZenriRel;

public abstract interface BulkWriter
{
  public abstract void putString(int paramInt, String paramString);
  
  public abstract void putName(int paramInt, String paramString);
  
  public abstract void putInt(int paramInt);
  
  public abstract void putKey(int paramInt, String paramString);
  
  public abstract void putPair(String paramString1, String paramString2);
  
  public abstract void putBytes(String paramString, byte[] paramArrayOfByte);
  
  public abstract void putBinary(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte);
  
  public abstract void putBlob(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean);
  
  public abstract void putText(String paramString);
  
  public abstract void putCount(int paramInt);
  
  public abstract void putRecord(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}
