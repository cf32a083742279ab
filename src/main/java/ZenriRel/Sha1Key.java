/*
 * A KeyedHmac fixed to SHA1; the no-argument constructor passes a null key.
 */
package ZenriRel;

public class Sha1Key
  extends KeyedHmac
{
  public Sha1Key()
    throws MlKemException
  {
    this(null);
  }
  
  public Sha1Key(byte[] paramArrayOfByte)
    throws MlKemException
  {
    super("SHA1", paramArrayOfByte);
  }
}
