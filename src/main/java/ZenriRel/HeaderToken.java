package ZenriRel;

import java.util.Vector;

// One "name[=value]" item of a ';'-separated header value such as Set-Cookie.
class HeaderToken
{
    private final String name;
    private final String value;

    HeaderToken(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    static Vector parseAll(String header)
    {
        Vector tokens = new Vector();
        if (header == null)
        {
            return tokens;
        }
        for (String part : header.split(";"))
        {
            String item = part.trim();
            if (item.isEmpty())
            {
                continue;
            }
            int eq = item.indexOf('=');
            if (eq < 0)
            {
                tokens.addElement(new HeaderToken(item, ""));
            }
            else
            {
                String v = item.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                {
                    v = v.substring(1, v.length() - 1);
                }
                tokens.addElement(new HeaderToken(item.substring(0, eq).trim(), v));
            }
        }
        return tokens;
    }

    private static HeaderToken lookup(Vector tokens, String name)
    {
        for (int i = 1; i < tokens.size(); i++)
        {
            HeaderToken t = (HeaderToken) tokens.elementAt(i);
            if (t.name.equalsIgnoreCase(name))
            {
                return t;
            }
        }
        return null;
    }

    static String find(Vector tokens, String name)
    {
        HeaderToken t = lookup(tokens, name);
        return t == null ? "" : t.value;
    }

    static boolean has(Vector tokens, String name)
    {
        return lookup(tokens, name) != null;
    }
}
