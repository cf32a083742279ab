/*
 * Reads a nested sequence of DigestAlgorithmIdentifier records from a DerReader, optionally
 * followed by a sequence of NamedNode children, and writes the same nesting back out through an
 * XmlWriter.
 */
package ZenriRel;

import java.util.Vector;

class ResultRecords
{
  public Vector<DigestAlgorithmIdentifier> records = new Vector();
  /**
   * Stays null unless readFrom finds a second inner sequence; writeTo emits that sequence only
   * when this is non-null.
   */
  public Vector<NamedNode> childRecords = null;
  
  public void readFrom(DerReader paramDerReader)
  {
    paramDerReader.beginSequence();
    paramDerReader.beginSequence();
    // Appends to any records already held, so a second readFrom adds to the list rather than
    // replacing it.
    while (paramDerReader.hasMore())
    {
      DigestAlgorithmIdentifier localRecord = new DigestAlgorithmIdentifier();
      localRecord.decode(paramDerReader);
      this.records.add(localRecord);
    }
    paramDerReader.endSequence();
    if (paramDerReader.hasMore())
    {
      this.childRecords = new Vector();
      paramDerReader.beginSequence();
      NamedNode.readAll(paramDerReader, this.childRecords);
      paramDerReader.endSequence();
    }
    paramDerReader.endSequence();
  }
  
  public void writeTo(XmlWriter paramXmlWriter)
  {
    paramXmlWriter.beginSequence();
    paramXmlWriter.beginSequence();
    for (int i = 0; i < this.records.size(); i++) {
      ((DigestAlgorithmIdentifier)this.records.get(i)).encode(paramXmlWriter);
    }
    paramXmlWriter.endSequence();
    if (this.childRecords != null)
    {
      paramXmlWriter.beginSequence();
      NamedNode.writeAll(this.childRecords, paramXmlWriter);
      paramXmlWriter.endSequence();
    }
    paramXmlWriter.endSequence();
  }
}
