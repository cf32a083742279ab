/*
 * Scans the input once and builds the result by string concatenation. Only the first character of
 * each of its first two arguments is read, as the escape and target characters.
 */
package ZenriRel;

/**
 * Writes the target character before each single escape character in the input;
 * a doubled escape character is written once.
 */
public class CharEscapeFunction extends BaseFunction implements ValueResolver2
{
    @Override
    public String formatValue(String strInputArg, String[] args) throws ParseException
    {
        // Fewer than two arguments, or an empty first or second argument, ends in ParseException;
        // arguments after the second are ignored.
        if (args.length < 2)
            throw new ParseException(StringUtils.nameOf(this), "You passed an incorrect number of arguments to " + StringUtils.nameOf(this));
        if (args[0].length() > 0 && args[1].length() > 0)
        {
            String res = "";
            char escapeChar = args[0].charAt(0);
            char targetChar = args[1].charAt(0);

            int idx = 0;
            while (idx < strInputArg.length())
            {
                // Example with escape '!' and target '^': "a!b!!c!" becomes "a^!b!c^!". A lone
                // escape, including one at the end, gets the target before it, and a doubled
                // escape collapses to one.
                if (strInputArg.charAt(idx) == escapeChar)
                {
                    if (idx + 1 < strInputArg.length())
                    {
                        if (strInputArg.charAt(idx + 1) == escapeChar)
                        {
                            // doubled escape char, keep one.
                            res += strInputArg.charAt(idx);
                            // move to skip the next char as well
                            idx++;
                        }
                        else
                        {
                            res += targetChar;
                            res += strInputArg.charAt(idx);
                        }
                    }
                    else
                    {
                       // An escape at the very end has no next character to compare, so it is
                       // treated as a lone escape.
                       res +=  targetChar;
                       res += strInputArg.charAt(idx);
                    }
                }
                else
                {
                    res += strInputArg.charAt(idx);
                }
                
                idx++;
            }

            return res;
        }

        throw new ParseException(StringUtils.nameOf(this), "You passed incorrect arguments to " + StringUtils.nameOf(this));
    }
}
