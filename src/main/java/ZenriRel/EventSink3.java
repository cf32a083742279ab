/*
 * Declares a Listener that also accepts typed put calls. It shares putString, putName, putInt,
 * putKey, putPair, putCount and putRecord with BulkWriter and adds indexed, triple, flag-array and
 * six-argument forms. Every method returns void, so the effect of each event lives in the
 * implementation.
 */
package ZenriRel;

public abstract interface EventSink3
  extends Listener
{
  public abstract void putString(int paramInt, String paramString);
  
  public abstract void putIndexed(String paramString1, int paramInt, String paramString2);
  
  public abstract void putName(int paramInt, String paramString);
  
  public abstract void putInt(int paramInt);
  
  public abstract void putKey(int paramInt, String paramString);
  
  public abstract void putPair(String paramString1, String paramString2);
  
  public abstract void putTriple(int paramInt, String paramString1, String paramString2);
  
  public abstract void putFlags(String paramString, boolean[] paramArrayOfBoolean);
  
  public abstract void putSextet(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);
  
  public abstract void putCount(int paramInt);
  
  public abstract void putIndexedName(String paramString1, int paramInt, String paramString2);
  
  public abstract void putRecord(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}
