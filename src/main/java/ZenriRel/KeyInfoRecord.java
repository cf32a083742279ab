/*
 * Decodes a DER sequence into its fields, strictly in the order read below: version, key holder,
 * key list, an optional primary element, extensions, a signature octet string and an optional
 * secondary element. Each reader call consumes its element, so reordering the calls would misread
 * the fields that follow.
 */
package ZenriRel;

class KeyInfoRecord
{
    public int version = 0;
    public KeyHolder keyHolder = new KeyHolder();
    public DerItemList keyList = new DerItemList();
    public TaggedDerItem primary = null;
    public DerItemList extensions = new DerItemList();
    public byte[] signature = ThreadUtil.EMPTY_BYTES;

    public TaggedDerItem secondary = null;

    public byte[] digest = ThreadUtil.EMPTY_BYTES;

    public void decode(DerReader reader)
    {
        reader.beginSequence();
        {
            // version
            version = reader.readInt();

            // KeyHolder reader.
            keyHolder.read(reader);

            // keylist
            keyList.decode(reader);

            //primary
            int tag = reader.peekTag();
            // Only a next tag of 0xA0 starts the primary element; otherwise primary stays null and
            // digest keeps its empty default.
            if (tag == 0xA0)
            {
                reader.markPosition();

                primary = new TaggedDerItem(tag);
                primary.decode(reader);
                // The bytes marked before the primary element was decoded become digest.
                digest = reader.getMarkedBytes();
            }

            // extensions
            extensions.decode(reader);

            // signature
            this.signature = reader.readOctetString();

            // secondary if exists.
            if (reader.hasMore())
            {
                int tmpTag = reader.peekTag();
                if (tmpTag == 0xA1)
                {
                    secondary = new TaggedDerItem(tmpTag);
                    secondary.decode(reader);
                }
            }
        }
        reader.endSequence();
    }
}
