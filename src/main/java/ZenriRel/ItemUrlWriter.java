/*
 * For each select entity of the load statement, reads that entity's id from a row, builds an item
 * URL by appending the id as a path segment and writes it into the row, then passes the row to the
 * wrapped options. The field names to read and write are worked out once per entity schema and
 * cached in urlCache.
 */
package ZenriRel;

import java.util.HashMap;

class ItemUrlWriter implements ExecuteOptions
{
    private final ExecuteOptions delegate;
    private final UrlBuilder urlBuilder;
    /**
     * Keyed by the entity's schema name; filled on first use so getIdFieldName runs only once per
     * schema for this writer.
     */
    private final HashMap<String, UrlEntry> urlCache;
    private final boolean nested;
    private final boolean useFieldName;
    private final ConnectionHolder schema;
    private final AbstractLoadStatement records;

    public ItemUrlWriter(ExecuteOptions delegate, UrlBuilder urlBuilder, boolean nested, boolean useFieldName, ConnectionHolder schema, AbstractLoadStatement records)
    {
        this.delegate = delegate;
        this.urlBuilder = urlBuilder;
        this.urlCache = new HashMap<String, UrlEntry>();
        this.nested = nested;
        this.useFieldName = useFieldName;
        this.schema = schema;
        this.records = records;
    }

    @Override
    public void process(ConfigMap map) throws ParseException
    {
        for (ExpressionBuilder col : IdentifierResolver.collectSelectEntities(this.records))
        {
            UrlEntry urlEntry;
            // Default target field; replaced by the cached name when the schema was seen before.
            String idField = "itemurl";
            String externalId = col.getSchema();
            String lookupField;
            if (this.urlCache.containsKey(externalId))
            {
                urlEntry = this.urlCache.get(externalId);
                lookupField = urlEntry.url;
                idField = urlEntry.name;
            }
            else
            {
                String idFieldName = col.getValue();
                lookupField = SalesforceQueryBase.getIdFieldName(this.useFieldName, (BindOptions) this.schema, idFieldName);

                // Nested mode prefixes both fields with the schema and a dot, so schema Account
                // writes to Account.itemurl.
                if (this.nested)
                {
                    String prefix = externalId + ".";
                    lookupField = prefix + lookupField;
                    idField = prefix + idField;
                }

                urlEntry = new UrlEntry(lookupField, (idField));
                this.urlCache.put(externalId, urlEntry);
            }

            String id = map.getString(lookupField);

            // A row with no id for this entity gets no URL field, but still reaches the delegate.
            if (StringUtils.isNullOrEmpty(id))
            {
                continue;
            }

            // Builds from a copy of the builder with the id as its only added path segment.
            String itemUrl = this.urlBuilder.copy() //
                    .addPathSegments(new String[]{id}) //
                    .build(false);
            map.setString(idField, itemUrl);
        }

        // Called once per row after every entity has been handled, whether or not any URL was
        // written.
        this.delegate.process(map);
    }

    /**
     * Pairs the field the id is read from (url) with the field the item URL is written to (name).
     */
    public final static class UrlEntry
    {
        public String url;
        public String name;

        public UrlEntry(String url, String name)
        {
            this.url = url;
            this.name = name;
        }

    }
}
