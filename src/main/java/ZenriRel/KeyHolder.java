package ZenriRel;

class KeyHolder
    {
    public KeyPairData keyPair = null;
    public byte[] rawKey = null;
        
    public void read(ProtocolReader reader)
        {
        if (reader.peekTag() == 0x80)
            this.rawKey = reader.readOctets();
        else
            {
            this.keyPair = new KeyPairData();
            this.keyPair.read(reader);
            }            
        }        
    }
