/*
 * Holds a string that is never null: setText maps null to an empty string, reset clears it, and
 * both return 0.
 */
package ZenriRel;

public class TextHolder
{
    private String m_value  = "";


    public int getLength()
    {
        return m_value.length();
    }

    public int reset()
    {
        m_value = "";
        return 0;
    }


    public String getText()
    {
        return m_value;
    }

    public int setText( String value )
    {
        m_value = value == null ? "" : value;
        return 0;
    }
}
