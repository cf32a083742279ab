/*
 * Reads one DER element as raw bytes when its tag is 0x80, and as a KeyPairData otherwise; the
 * other field stays null.
 */
package ZenriRel;

class KeyHolder
    {
    public KeyPairData keyPair = null;
    public byte[] rawKey = null;
        
    public void read(DerReader reader)
        {
        if (reader.peekTag() == 0x80)
            this.rawKey = reader.readBytes();
        else
            {
            this.keyPair = new KeyPairData();
            this.keyPair.read(reader);
            }            
        }        
    }
