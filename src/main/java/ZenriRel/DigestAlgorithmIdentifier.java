/*
 * Holds an algorithm identifier, a parameter byte string and optional extra data; decode reads
 * them from one sequence, and encode writes the same fields back in that order.
 */
package ZenriRel;

class DigestAlgorithmIdentifier
{
  public AlgorithmId algorithm = new AlgorithmId();
  public byte[] parameters = CryptoConstants.DEFAULT_BYTES;
  public OptionalData optionalParams = null;
  
  public void decode(DerReader r)
  {
    r.beginSequence();
    if (r.peekTag() == 48) {
      algorithm.decode(r);
    } else {
      // no algorithm sequence present: SHA-256 is assumed
      algorithm.oid = "2.16.840.1.101.3.4.2.1";
    }
    parameters = r.readOctetString();
    // optionalParams stays null unless bytes remain before the sequence end, and encode then omits
    // it.
    if (r.hasMore())
    {
      optionalParams = new OptionalData();
      optionalParams.decode(r);
    }
    r.endSequence();
  }
  
  public void encode(XmlWriter w)
  {
    w.beginSequence();
    algorithm.encode(w);
    w.writeBytes(parameters);
    if (optionalParams != null) {
      optionalParams.encode(w);
    }
    w.endSequence();
  }
}
