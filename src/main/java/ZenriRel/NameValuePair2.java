package ZenriRel;

// A name and its value, as read from a WITH option list or a connection string.
public class NameValuePair2
{
    public String name;
    public String rawName;
    public String value;
}
