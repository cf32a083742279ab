/*
 * Reads and writes one ASN.1 attribute type-and-value pair, meaning an OID plus a string value, as
 * used in distinguished names. decode pulls the OID, the value tag, the raw value bytes and the
 * quoted value text from a DerReader. encode writes them back through an XmlWriter. The valueTag
 * field connects the two methods: a decoded tag is reused on encode, while a fresh object (tag 0)
 * picks its tag through selectTag. quote and unquote are paired, so the stored value stays quoted
 * between calls.
 */
package ZenriRel;

class AttributeTypeAndValue
{
    /**
     * ASN.1 universal tag of the value; 0 means not yet known, which makes encode choose one.
     */
    private int valueTag;
    public String type;
    public String value;
    public byte[] encodedValue;
    
    public void decode(final DerReader protocolReader) {
        protocolReader.beginSequence();
        this.type = protocolReader.readOid();
        // The mark is set before the value is read, so getMarkedBytes returns the value's full
        // encoding (tag included) as encodedValue.
        protocolReader.markPosition();
        this.valueTag = protocolReader.peekTag();
        // Whatever the tag, the value is read as a string; the tag is kept so encode can write the
        // same string type back.
        switch (this.valueTag) {
            case 30: {
                this.value = protocolReader.readString();
                break;
            }
            case 19: {
                this.value = protocolReader.readString();
                break;
            }
            case 12: {
                this.value = protocolReader.readString();
                break;
            }
            case 22: {
                this.value = protocolReader.readString();
                break;
            }
            case 20: {
                this.value = protocolReader.readString();
                break;
            }
            case 4: {
                this.value = protocolReader.readString();
                break;
            }
            default: {
                this.value = protocolReader.readString();
                break;
            }
        }
        this.encodedValue = protocolReader.getMarkedBytes();
        // Stored quoted, e.g. a,b becomes "a,b", so encode must unquote before writing.
        this.value = quote(this.value);
        protocolReader.endSequence();
    }
    
    public void encode(final XmlWriter protocolWriter) {
        if (this.valueTag == 0) {
            // The OID is resolved from a name before tag selection, because selectTag compares
            // against dotted OIDs only.
            this.valueTag = selectTag(lookupOidName(this.type), this.value);
        }
        final String unquote = unquote(this.value);
        protocolWriter.beginSequence();
        protocolWriter.writeOid(lookupOidName(this.type));
        if (this.valueTag == 12) {
            protocolWriter.writeUtf8String(unquote);
        }
        else if (this.valueTag == 19) {
            protocolWriter.writePrintableString(unquote);
        }
        else if (this.valueTag == 4) {
            protocolWriter.writeOctetString(unquote);
        }
        else if (this.valueTag == 22) {
            protocolWriter.writeIa5String(unquote);
        }
        else if (this.valueTag == 20) {
            protocolWriter.writeT61String(unquote);
        }
        else {
            // Tags 12, 19, 4, 22, 20 and 30 are handled; any other tag, such as one from an
            // unusual decoded value, fails with code 445.
            if (this.valueTag != 30) {
                throw new ClientException(445, "CAsnAttributeTypeAndValue: unsupported tag value '" + this.valueTag + "'");
            }
            protocolWriter.writeBmpString(unquote);
        }
        protocolWriter.endSequence();
    }
    
    @Override
    public boolean equals(final Object o) {
        return o instanceof AttributeTypeAndValue && (this == o || (this.valueTag == ((AttributeTypeAndValue)o).valueTag && this.type.equals(((AttributeTypeAndValue)o).type) && this.value.equals(((AttributeTypeAndValue)o).value)));
    }
    
    public static int selectTag(final String oid, final String value) {
        // These four OIDs always get tag 22 (IA5String), whatever the value holds.
        if (oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.25") || oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2")) {
            return 22;
        }
        // Otherwise PrintableString (19) if the text fits that set, else UTF8String (12).
        if (XmlWriter.isPrintableString(value)) {
            return 19;
        }
        return 12;
    }
    
    // Quotes values that contain special characters or leading/trailing spaces
    public static String quote(final String value) {
        // Quoting is needed if the value holds any of , + = # < > or ", or starts or ends with a
        // space; for example, a value with a leading space comes back wrapped in quotes.
        String replace = value;
        if (!replace.contains(",") && !replace.contains("+") && !replace.contains("=") && !replace.contains("#") && !replace.contains("<")
                && !replace.contains(">") && !replace.contains("\"") && !replace.startsWith(" ") && !replace.endsWith(" ")) {
            return replace;
        }
        if (replace.contains("\"")) {
            replace = replace.replace("\"", "\\\"");
        }
        return "\"" + replace + "\"";
    }
    
    /**
     * Reverses quote: strips one outer pair of quotes and turns \" back into ". A value not both
     * starting and ending with a quote is returned unchanged.
     */
    public static String unquote(final String value) {
        String replace = value;
        if (replace.startsWith("\"") && replace.endsWith("\"")) {
            replace = StringUtil2.substring(replace, 1, replace.length() - 1);
            if (replace.contains("\\\"")) {
                replace = replace.replace("\\\"", "\"");
            }
        }
        return replace;
    }
    
    /**
     * Reverse lookup in OidTable.table: returns the first key whose mapped name equals the input,
     * ignoring case. An input matching no entry, such as a dotted OID, is returned as is.
     */
    public static String lookupOidName(final String name) {
        final KeyIterator iterator = MapUtil.keys(OidTable.table);
        while (iterator.hasNext()) {
            final String key = (String)iterator.next();
            if (StringUtil2.equalsIgnoreCase(name, (String)MapUtil.get(OidTable.table, key))) {
                return key;
            }
        }
        return name;
    }
    
    AttributeTypeAndValue() {
        this.valueTag = 0;
        this.type = "";
        this.value = "";
        this.encodedValue = null;
    }
}
