/*
 * Message with a name and a text that can grow by appending words; names are compared without
 * regard to case.
 */
package ZenriRel;

public class ResultText extends Message
{

    public ResultText()
    {
        this("", "");
    }

    public ResultText(String s, String s1)
    {
        name = "";
        text = "";
        name = s;
        text = s1;
    }

    public String getName()
    {
        return name;
    }

    public void setText(String s)
    {
        text = s;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Adds a space before s only when text is not empty; e.g. "a" then "b" gives "a b".
     */
    public void append(String s)
    {
        if(text.length() > 0)
            text += " ";
        text += s;
    }

    public void appendSpaced(String s, boolean flag)
    {
        // Like append, but the space is added only when flag is also true.
        if(text.length() > 0 && flag)
            text += " ";
        text += s;
    }

    public boolean isName(String s)
    {
        return s.equalsIgnoreCase(name);
    }

    private String name;
    private String text;
}
