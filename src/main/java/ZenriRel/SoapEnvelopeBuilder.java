/*
 * Builds a SOAP message from three path recorders: envelope, header and body. The constructor
 * seeds them with elements named with the given prefix. The header and body recorders each start
 * with the Envelope element followed by their own Header or Body element. The toXml method flushes
 * the envelope, then the header, then the body into one unformatted XmlMessage, so that order
 * decides the output order.
 */
package ZenriRel;

public class SoapEnvelopeBuilder {

    /**
     * Prefix for the SOAP namespace tags.
     */
    private final String prefix;

    /**
     * The constructor adds only the root Envelope element to this recorder.
     */
    private final EnvelopeBuilder envelope;
    private HeaderBuilder header;
    /**
     * Unlike the header, this recorder can be swapped for another through setBody.
     */
    private BodyBuilder body;

    public SoapEnvelopeBuilder(final String xmlNamespacePrefix) throws ApiException3 {
        this.prefix = xmlNamespacePrefix;

        this.envelope = new EnvelopeBuilder();
        // A null value adds the root element with no content.
        this.envelope.addValue(this.prefix + ":Envelope", null);

        this.header = createHeader(prefix);

        this.body = createBody(prefix);

    }

    public String getPrefix() {
        return this.prefix;
    }

    public EnvelopeBuilder getEnvelope() {
        return envelope;
    }

    public HeaderBuilder getHeader() {
        return header;
    }

    public BodyBuilder getBody() {
        return body;
    }

    public void setBody(BodyBuilder body) {
        this.body = body;
    }

    /**
     * Each call creates a fresh message, then flushes the three recorders into it in a fixed
     * order.
     */
    public String toXml() throws ApiException3 {
        final XmlMessage message = newMessage();
        this.envelope.flush(message);
        this.header.flush(message);
        this.body.flush(message);
        final String xml = message.toString();
        return xml;
    }

    /**
     * Uses addTypedElement, which passes true as the third addEntry argument, while createHeader
     * goes through addValue instead.
     */
    public static BodyBuilder createBody(final String xmlNamespacePrefix) throws ApiException3 {
        return new BodyBuilder()
                .addTypedElement(xmlNamespacePrefix + ":Envelope", null)
                .addTypedElement(xmlNamespacePrefix + ":Body", null);
    }

    public static HeaderBuilder createHeader(final String xmlNamespacePrefix) throws ApiException3 {

        return new HeaderBuilder()
                .addElement(xmlNamespacePrefix + ":Envelope", (Object) null)
                .addElement(xmlNamespacePrefix + ":Header", (Object) null);
    }

    private XmlMessage newMessage() {
        final XmlMessage message = new XmlMessage();
        // Formatting is turned off, so the XML is produced without added layout.
        message.setFormatted(false);
        return message;
    }

    public static class BodyBuilder extends ElementPathRecorder {
        /**
         * Like queueEntry, this calls addPrefixedValue, but it accepts any Object value instead of
         * only a String.
         */
        public BodyBuilder addElement(final String entryPath, final Object value) throws ApiException3 {
            this.addPrefixedValue(entryPath, value);
            return this;
        }

        public BodyBuilder queueEntry(final String entryPath, final String value) throws ApiException3 {
            this.addPrefixedValue(entryPath, value);
            return this;
        }

        public BodyBuilder addEmptyElement(final String entryPath) throws ApiException3 {
            this.addEntry(entryPath, null, true);
            return this;
        }

        public BodyBuilder addTypedElement(final String entryPath, final Object value) throws ApiException3 {

            this.addEntry(entryPath, value, true);
            return this;
        }

        /**
         * Bit 1 wins over the others: with flags 3 and null data the entry is still added with
         * true. Bit 2 skips null data, and bit 4 skips an empty String. In every other case bit 8
         * turns the third argument to false. For example, flags 6 with "" is skipped, and flags 8
         * with "x" calls addEntry(path, "x", false).
         */
        public BodyBuilder addElementWithFlags(final String entryPath, final Object theData, final int flags) throws ApiException3 {
            if ((flags & 1) != 0) // always add the entry
            {
                this.addEntry(entryPath, theData, true);
            } else if ((flags & 2) != 0 && theData == null) // skip null entries
            {
            } else if ((flags & 4) != 0 && theData instanceof String
                    && Strings.isEmpty((String) theData)) // skip empty strings
            {
            } else {
                addEntry(entryPath, theData, (flags & 8) == 0);
            }
            return this;
        }

        /**
         * Pops one path level from the recorder.
         */
        public BodyBuilder close() {
            this.popPath();
            return this;
        }

    }

    public static class HeaderBuilder extends ElementPathRecorder {
        public HeaderBuilder queueEntry(final String entryPath, final String value) throws ApiException3 {
            this.addPrefixedValue(entryPath, value);
            return this;
        }

        public HeaderBuilder addEmptyElement(final String entryPath) throws ApiException3 {
            // Delegates with a null value through addValue, whereas BodyBuilder's empty element
            // goes through addEntry with true.
            return this.addElement(entryPath, null);
        }

        public HeaderBuilder addElement(final String entryPath, final Object value) throws ApiException3 {
            addValue(entryPath, value);
            return this;
        }

        public HeaderBuilder close() {
            this.popPath();
            return this;
        }
    }

    public static class EnvelopeBuilder extends ElementPathRecorder {
        public EnvelopeBuilder queueEntry(final String entryPath, final String value) throws ApiException3 {
            this.addPrefixedValue(entryPath, value);
            return this;
        }
    }
}
