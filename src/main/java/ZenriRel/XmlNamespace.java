package ZenriRel;

public class XmlNamespace extends Message {

    // Namespace URI
    private String uri;

    // Prefix used for namespace.
    private String prefix;

    // Has it been declared yet?
    private boolean declared;

    /**
     * Constructor using defaults.
     */
    public XmlNamespace() {
        // Both URI and prefix default to the empty string. declared starts false.
        this("", "");
    }

    /**
     * Constructor using URI and prefix.
     *
     * @param uri The URI for the namespace.
     * @param prefix The prefix associated with the namespace.
     */
    public XmlNamespace(String uri, String prefix) {
        this.uri = uri;
        this.prefix = prefix;
    }

    /**
     * Get the namespace URI.
     *
     * @return The namespace URI.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Get the prefix.
     *
     * @return The namespace prefix.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Has the namespace been declared?
     *
     * @return Boolean indicating if the namespace has been declared.
     */
    public boolean isDeclared() {
        return (declared);
    }

    /**
     * Set flag indicating whether namespace has been declared.
     *
     * @param flag Flag indicating that the namespace has been declared in the XML document.
     */
    public void setDeclared(boolean flag) {
        this.declared = flag;
    }

    @Override
    public boolean equals(Object object) {
        // A String argument matches when it equals the URI. Any other object is compared by
        // Message.equals.
        if (object instanceof String) {
            String s = (String) object;
            if (s.indexOf(":") > 0)
                return ((prefix + ":" + s).equals(prefix + ":" + uri));
            else
                return s.equals(uri);
        } else
            return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("xmlns");
        // Prefix "xmlns" writes a bare xmlns="uri". Otherwise the prefix is appended, so prefix
        // "a" and URI "u" give xmlns:a="u".
        if (prefix.equals("xmlns") == false)
            buffer.append(":" + prefix);
        buffer.append("=\"" + uri + "\"");

        return (buffer.toString());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Does the namespace URI match the given pattern?
     *
     * @param pattern Pattern to match.
     * @return Boolean indicating if the namespace URI matches the pattern.
     */
    public boolean matches(String pattern) {
        // Only the URI is matched against the pattern; the prefix is ignored.
        return (StringUtil2.matchesPattern(uri, pattern));
    }
}
