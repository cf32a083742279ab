package ZenriRel;

// A name and its value, as read from a WITH option list.
public class NameValuePair2
{
    public String name;
    public String value;
}
