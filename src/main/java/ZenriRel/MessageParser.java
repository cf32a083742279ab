/*
 * Peeks at the next DER tag and decodes the element into the field kept for that tag.
 * Context-specific tags [0] to [3] (160 to 163) each get their own type, and any other tag becomes
 * a RecordEnvelope. Each call replaces only the field for the tag it reads, so fields set by
 * earlier calls survive.
 */
package ZenriRel;

class MessageParser
{
    public RecordEnvelope genericElement = null;
    public PacketWriter tag160Element = null;
    public Tag161Element tag161Element = null;
    public Tag162Element tag162Element = null;
    public Tag163Element tag163Element = null;
    
    public void parseElement(DerReader stream)
    {
        int id = stream.peekTag();
        if (id == 160)
        {
            this.tag160Element = new PacketWriter();
            this.tag160Element.decode(stream, id);
        }
        else if (id == 161)
        {
            // the element is wrapped in its own byte string and parsed from a separate reader
            byte[] data = stream.readBytes();
            try
            {
                // Only this local reader is replaced, since the caller's reader has already moved
                // past the byte string. Failures while decoding are swallowed, which can leave
                // tag161Element as it was last assigned.
                stream = new DerReader(data);
                this.tag161Element = new Tag161Element();
                this.tag161Element.decode(stream, id);
            }
            catch (Exception e)
            {
            }
        }
        else if (id == 162)
        {
            this.tag162Element = new Tag162Element();
            this.tag162Element.decode(stream, id);
        }
        else if (id == 163)
        {
            this.tag163Element = new Tag163Element();
            this.tag163Element.decode(stream, id);
        }
        else
        {
            this.genericElement = new RecordEnvelope();
            this.genericElement.readFrom(stream);
        }
    }
}
