/*
 * Keyed HMAC fixed to SHA384; the no-argument constructor passes a null key.
 */
package ZenriRel;

public class HmacSha384 extends KeyedHmac
{
    public HmacSha384() throws MlKemException
    {
        this(null);
    }

    public HmacSha384(byte[] key) throws MlKemException
    {
        super("SHA384", key);
    }
}
