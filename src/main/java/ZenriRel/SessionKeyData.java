/*
 * Holds session key material and serializes it into a flat byte layout.
 */
package ZenriRel;

class SessionKeyData
{
  public int protocolVersion = 0;
  public byte[] sessionId;
  public int cipherSuite = 0;
  public byte[] masterKey;
  public byte[] signature;


  /**
   * Constructor
   */
  public SessionKeyData()
  {
  }


  /**
   * @return byte[]
   */
  public byte[] serialize()
  {
    ByteWriter buf = new ByteWriter();
    int len;

    // The layout is protocol version, session ID length and bytes, cipher suite, master key length
    // and bytes, then signature length and bytes. A null array writes length 0 with no bytes, the
    // same as an empty array.
    buf.writeInt(protocolVersion);

    len = (sessionId == null ? 0 : sessionId.length);
    buf.writeInt(len);

    if (len > 0)
    {
      buf.writeBytes(sessionId);
    }

    buf.writeInt(cipherSuite);

    len = (masterKey == null ? 0 : masterKey.length);
    buf.writeInt(len);

    if (len > 0)
    {
      buf.writeBytes(masterKey);
    }

    len = (signature == null ? 0 : signature.length);
    buf.writeInt(len);

    if (len > 0)
    {
      buf.writeBytes(signature);
    }

    return buf.toByteArray();
  }
}
