/*
 * Reads a name and an optional nested list of TextBlobSerializer children from a DER sequence, and
 * writes the same shape back to an XML writer as nested sequences. The readAll and writeAll
 * methods apply this to a run of nodes. The children field stays null when no child list was read,
 * and writeTo then omits the inner sequence.
 */
package ZenriRel;

import java.util.Vector;

class NamedNode
{
  public String name = "";
  public Vector<TextBlobSerializer> children = null;

  public
  void
  readFrom(DerReader reader)
  {
    reader.beginSequence();
    name = reader.readString();
    // The child list is detected only by more data following the name inside this node's sequence.
    if (reader.hasMore()) // Optional child list.
    {
      children = new Vector<TextBlobSerializer>();
      reader.beginSequence();
      while (reader.hasMore())
      {
        TextBlobSerializer node = new TextBlobSerializer();
        node.readFrom(reader);
        children.add(node);
      }
      reader.endSequence();
    }
    reader.endSequence();
  }

  public
  void
  writeTo(XmlWriter writer)
  {
    int i;
    writer.beginSequence();
    writer.writeString(name);
    if(children != null)
    {
      writer.beginSequence();
      for (i = 0; i < children.size(); i++)
      {
        children.get(i).writeTo(writer);
      }
      writer.endSequence();
    }
    writer.endSequence();
  }

  public static
  void
  readAll(DerReader reader, Vector<NamedNode> children)
  {
    // Reads nodes until the reader reports no more data and appends them to the caller's vector,
    // which must be non-null.
    while (reader.hasMore())
    {
      NamedNode node = new NamedNode();
      node.readFrom(reader);
      children.add (node);
    }
  }

  public static
  void
  writeAll(Vector<NamedNode> children, XmlWriter writer)
  {
    int i;
    for(i = 0; i < children.size(); i++)
    {
      children.get(i).writeTo(writer);
    }
  }
}
