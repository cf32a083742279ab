/*
 * Writes items as XML element entries into the inherited buffer, opening with an XML declaration
 * and a root tag named after feedTitle when the first item arrives. Each item becomes one element
 * typed by container and feed name, and the buffer is flushed after every 151 items.
 */
package ZenriRel;

import java.util.Vector;

public class XmlElementWriter extends ODataWriterBase
{
    protected boolean headerWritten;
    protected int elementCount;
    
    public XmlElementWriter() {
        this.headerWritten = false;
        this.elementCount = 0;
    }
    
    @Override
    public void writeItem(final ExecutionContext executionContext, final RsbItem rsbItem) throws ApiException3 {
        if (!this.headerWritten) {
            this.writeHeader();
            this.headerWritten = true;
        }
        this.writeElement(rsbItem);
        // Pre-increment means the flush happens on the 151st element since the last flush, after
        // which counting restarts at 0.
        if (++this.elementCount > 150) {
            this.flushBuffer(executionContext);
            this.elementCount = 0;
        }
    }
    
    protected void writeHeader() {
        this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        this.buffer.append("<" + this.feedTitle + " xmlns=\"" + "http://www.w3.org/2005/Atom" + "\" ");
        this.buffer.append("xmlns:m=\"" + this.getMetadataNamespace() + "\" >\r\n");
    }
    
    protected void writeElement(final RsbItem rsbItem) throws ApiException3 {
        // The m:type is containerName.feedTitle plus Output, e.g. "Svc.AccountsOutput" for
        // container Svc and feed Accounts.
        final String typeName = "\"" + this.containerName + "." + this.feedTitle + "Output\"";
        this.buffer.append(XmlElementWriter.INDENT + "<element m:type=" + typeName + ">\r\n");
        // With a wildcard select, every key of the item is written except annotations ending in
        // @type; otherwise only the entity type's declared properties are written, in declaration
        // order.
        if (this.hasWildcardSelect(this.currentEntityType)) {
            final Vector listKeys = rsbItem.listKeys("*", false);
            int count = 0;
            for (int i = 0; i < listKeys.size(); ++i) {
                final String key = (String)listKeys.get(i);
                if (!key.endsWith("@type")) {
                    final String value = rsbItem.getValue(key);
                    // A missing value becomes a self-closing tag with m:null="true" instead of
                    // being left out, so every listed key still appears.
                    if (value != null) {
                        this.buffer.append(XmlElementWriter.INDENT2 + "<" + key + ">");
                        this.buffer.append(escapeXml(value));
                        this.buffer.append("</" + key + ">\r\n");
                    }
                    else {
                        this.buffer.append(XmlElementWriter.INDENT2 + "<" + key + " m:null=\"true\"/>\r\n");
                    }
                    ++count;
                }
            }
        }
        else {
            for (int j = 0; j < this.currentEntityType.properties.size(); ++j) {
                final String propertyName = ((EntityProperty)this.currentEntityType.properties.get(j)).name;
                final String value2 = rsbItem.getValue(propertyName);
                if (value2 != null) {
                    this.buffer.append(XmlElementWriter.INDENT2 + "<" + propertyName + ">");
                    this.buffer.append(escapeXml(value2));
                    this.buffer.append("</" + propertyName + ">\r\n");
                }
                else {
                    this.buffer.append(XmlElementWriter.INDENT2 + "<" + propertyName + " m:null=\"true\"/>\r\n");
                }
            }
        }
        this.buffer.append(XmlElementWriter.INDENT + "</element>\r\n");
    }
    
    /**
     * Replaces the five XML special characters with entities, so a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;.
     */
    private static String escapeXml(final String text) {
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
