package ZenriRel;

// Compares SQL condition texts the way the rewriter rebuilds them: case, white space and parentheses around the whole text don't count, quoted literals are kept as written.
public final class SqlText
{
    private SqlText()
    {
    }

    public static boolean isEmpty(String sql)
    {
        return sql == null || sql.trim().isEmpty();
    }

    public static boolean equivalent(String first, String second)
    {
        if (first == null || second == null)
            return first == second;
        return normalize(first).equals(normalize(second));
    }

    private static String normalize(String sql)
    {
        StringBuilder out = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (quote != 0)
            {
                out.append(c);
                if (c == quote)
                    quote = 0;
            }
            else if (c == '\'' || c == '"')
            {
                quote = c;
                out.append(c);
            }
            else if (!Character.isWhitespace(c))
                out.append(Character.toUpperCase(c));
        }
        String text = out.toString();
        while (text.length() > 1 && text.charAt(0) == '(' && closingOf(text, 0) == text.length() - 1)
            text = text.substring(1, text.length() - 1);
        return text;
    }

    private static int closingOf(String text, int open)
    {
        int depth = 0;
        char quote = 0;
        for (int i = open; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '\'' || c == '"')
                quote = c;
            else if (c == '(')
                depth++;
            else if (c == ')' && --depth == 0)
                return i;
        }
        return -1;
    }
}
