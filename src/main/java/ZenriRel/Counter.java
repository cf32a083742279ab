/*
 * Decodes one sequence from the DerReader into a label, an AlgorithmIdentifier and an optional
 * value, reading up to the end of the sequence.
 */
package ZenriRel;

class Counter
{
    public String label       = "";
    public AlgorithmIdentifier applications = new AlgorithmIdentifier();
    public MessageBuffer        value       = null;
    public boolean              optional    = true;


    public void readFrom(DerReader r)
    {
        r.beginSequence();
        label = r.readString();
        applications.decode(r);


        if (r.hasMore())
        {
            value = new MessageBuffer();

            // When the 0x20 bit of the next tag is set, the value is read as tagged content and
            // every part is appended; otherwise one readBytes call supplies it.
            if ((r.peekTag() & 0x20) == 32)
            {
                int tag = 160;
                r.beginTagged(tag);

                while (r.hasMore())
                {
                    value.append(r.readBytes());
                }

                r.endTagged();
            }
            else
            {
                value.append(r.readBytes());
            }
        }

        r.endSequence();
    }
}
