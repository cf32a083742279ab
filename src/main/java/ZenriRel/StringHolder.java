/*
 * Holds one string value fixed at construction.
 */
package ZenriRel;

public class StringHolder {
    private final String m_value;

    public StringHolder(String value) {
        m_value = value;
    }
}
