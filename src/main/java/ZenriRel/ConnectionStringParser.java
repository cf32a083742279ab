/*
 * Splits an ODBC-style connection string into name-value pairs using a character-by-character
 * state machine in nextPair. Each call resumes at the saved position and returns null once no name
 * remains. The three setters choose the separator, whether brace-quoted values are recognised, and
 * whether a name with no '=' is accepted; they are read while scanning, so a change takes effect
 * from the next character parsed. One shared buffer collects first the name and then the value of
 * the pair being parsed. The static parse method drives nextPair to the end with default settings
 * and gathers the pairs into a Hashtable.
 */
package ZenriRel;

/**
 * Parses a connection string written in ODBC format to a number of name-value pairs.
 * <p>
 * Note that this parser will throw an exception on parse errors.
 *
 */
public class ConnectionStringParser
{
    /**
     * Text being parsed; it does not change after construction.
     */
    private String connectionString;
    /**
     * Index of the next character to read; nextPair leaves it just past the separator that ended
     * the previous pair, so successive calls walk the string once.
     */
    private int position;
    /**
     * Scratch buffer reused by every nextPair call: it holds the name until '=' is accepted, then
     * is cleared and holds the value.
     */
    private java.lang.StringBuffer buffer;

    /**
     * When true, a name followed by the separator or by the end of the string yields a pair with a
     * null value instead of a syntax error.
     */
    private boolean allowEmptyValues = false;
    private char separator = ';';
    /**
     * When true, a value opening with '{' is read up to a single '}', and '}}' inside it stands
     * for one '}'.
     */
    private boolean allowBraces = false;

    /**
     * Rejects a null string at once, so nextPair never has to check it.
     */
    public ConnectionStringParser(String connectionString) throws Exception
    {
        if (connectionString == null)
        {
            throw StatementErrors.error(ErrorCategory.CORE, "The connection string is invalid.");
        }

        this.connectionString = connectionString;
        this.position = 0;
        this.buffer = new StringBuffer();
    }

    public void setAllowBraces(boolean allowBraces)
    {
        this.allowBraces = allowBraces;
    }

    public void setAllowEmptyValues(boolean allowEmptyValues)
    {
        this.allowEmptyValues = allowEmptyValues;
    }

    public void setSeparator(char separator)
    {
        this.separator = separator;
    }

    /**
     * Returns the next available name-value pair in the connection string, or null if none exists.
     * 
     * @return name-value pair, or null
     * 
     * @throws Exception if invalid syntax is discovered
     */
    public NameValuePair2 nextPair() throws Exception
    {
        // Once the whole string has been consumed there are no more pairs; an empty string returns
        // null on the first call.
        if (position >= this.connectionString.length()) return null;

        NameValuePair2 pair = new NameValuePair2();

        // Clears what the previous call left in the shared buffer.
        buffer.setLength(0);

        // State numbers: 1 before a name, 2 in a name, 3 just after '=', 4 start of a value, 5
        // unquoted value, 6/7 double-quoted, 8/9 single-quoted, 13/14 braced, 15 after a leading
        // '}', 10 after a closed quote, 11 only whitespace may follow, 12 name ended by the
        // separator.
        int state = 1;
        int last = this.connectionString.length();
        // Keeps the last character read, so after the loop it shows whether the loop stopped on
        // the separator.
        char c = 0;
        
        while (position < last)
        {
            c = this.connectionString.charAt(position);
            switch (state)
            {
                case 1: // search for valid name
                    if (separator == c || Character.isWhitespace(c))
                    {
                        // skip separators and whitespace
                    }
                    else if (c == 0)
                    {
                        // A NUL character before any name means the rest may only be whitespace or
                        // NUL.
                        state = 11;
                    }
                    else if ('=' == c)
                    {
                        // illegal name, but check for legal empty value
                        state = 3;
                    }
                    else
                    {
                        // we are in a name
                        state = 2; // parsing name
                        buffer.append(c);
                    }
                    break;
                case 2: // parsing name
                    if ('=' == c)
                    {
                        state = 3;
                    }
                    else if (allowEmptyValues && separator == c)
                    {
                        // empty value case
                        pair.rawName = trimEnd(buffer);
                        pair.name = Strings.normalize(pair.rawName);
                        // The state 12 branch below sees this same separator and ends the loop at
                        // once, so the pair gets a null value.
                        state = 12;
                    }
                    else
                    {
                        buffer.append(c);
                    }
                    break;
                case 3: // parsing =
                    if ('=' == c)
                    {
                        // a doubled '=' belongs to the name
                        buffer.append('=');
                        state = 2;
                    }
                    else
                    {
                        // Any other character ends the name; it is trimmed at its end only,
                        // because state 1 already skipped leading whitespace, and it is normalized
                        // before being checked.
                        pair.rawName = trimEnd(buffer);
                        pair.name = Strings.normalize(pair.rawName);

                        if (pair.name == null || pair.name.length() == 0)
                        {
                            throw StatementErrors.error(ErrorCategory.CORE,
                                "Invalid connection string syntax at index [{0}]", position);
                        }

                        if (!isValidKey(pair.name, separator))
                        {
                            throw StatementErrors.error(ErrorCategory.CORE, "Invalid connection string key name [{0}]", pair.name);
                        }
                        // The buffer now collects the value; the current character is not consumed
                        // here but is examined by the state 4 branch below in this same iteration,
                        // so in "a='x'" the quote after '=' both ends the name and starts
                        // single-quote mode.
                        buffer.setLength(0);
                        state = 4;
                    }
                    break;
                case 4: // start of value, handled after the switch
                case 5: // unquoted value, handled after the switch
                case 10: // whitespace after a value, handled after the switch
                    break;
                case 6: // quoted value that collects double quotes
                    // A double quote either closes the value or, if another follows, stands for a
                    // literal quote, which state 7 decides.
                    if ('"' == c)
                    {
                        state = 7;
                    }
                    else if (0 == c)
                    {
                        throw StatementErrors.error(ErrorCategory.CORE,
                            "Invalid connection string syntax at index [{0}]", position);
                    }
                    else
                    {
                        buffer.append(c);
                    }
                    break;
                case 7: // quoted value: parsing '"'
                    // Doubled quote: one quote is appended and reading continues, so the value
                    // "x""y" yields x"y.
                    if ('"' == c)
                    {
                        buffer.append(c);
                        state = 6;
                    }
                    else
                    {
                        // Any other character closes the quoted value; the state 10 branch below
                        // then checks that same character, which must be whitespace, the separator
                        // or NUL.
                        pair.value = extract( buffer, false );
                        state = 10;
                    }
                    break;
                case 8: // quoted value that collects single quotes
                    if ('\'' == c)
                    {
                        state = 9;
                    }
                    else if (0 == c)
                    {
                        throw StatementErrors.error(ErrorCategory.CORE,
                            "Invalid connection string syntax at index [{0}]", position);
                    }
                    else
                    {
                        buffer.append(c);
                    }
                    break;
                case 9: // quoted value: parsing '\''
                    if ('\'' == c)
                    {
                        buffer.append(c);
                        state = 8;
                    }
                    else
                    {
                        pair.value = extract( buffer, false );
                        state = 10;
                    }
                    break;
                case 13: // quoted value that collects open braces
                    if ('}' == c)
                    {
                        state = 14;
                    }
                    else if (0 == c)
                    {
                        throw StatementErrors.error(ErrorCategory.CORE,
                            "Invalid connection string syntax at index [{0}]", position);
                    }
                    else
                    {
                        buffer.append(c);
                    }
                    break;
                case 14: // quoted value: parsing braces
                    if ('}' == c)
                    {
                        buffer.append(c);
                        state = 13;
                    }
                    else
                    {
                        pair.value = extract( buffer, false );
                        state = 10;
                    }
                    break;
                case 15: // value started with a closing brace
                    // A second '}' enters braced mode, so "}}abc}" gives abc.
                    if ('}' == c)
                    {
                        state = 13;
                    }
                    else
                    {
                        // Otherwise the leading '}' is ordinary text: it is put back into the
                        // buffer and the current character is handled as unquoted value by the
                        // state 5 branch below.
                        buffer.append( '}' );
                        state = 5;
                    }
                    break;

                case 11: // allow no more than whitespace until nothing
                    if (c != 0 && !Character.isWhitespace(c))
                    {
                        throw StatementErrors.error(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", position);
                    }
                    break;
                default:
                    throw StatementErrors.error(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", position);
            }
            // These branches also act on the current character after the switch, so a state
            // entered in this iteration handles the character that caused the move into it.
            if (state == 5)
            {
                // This break leaves the while loop, not a switch, so position stays on the
                // separator and is advanced after the loop.
                if (separator == c)
                    break; // end of unquoted value
                buffer.append(c);
            }
            else if (state == 4)
            {
                // Leading whitespace makes the value unquoted, so a quote must follow '=' directly
                // to start a quoted value.
                if ('\'' == c)
                    state = 8;
                else if ('"' == c)
                    state = 6;
                else if (allowBraces && '{' == c)
                    state = 13;
                else if (allowBraces && '}' == c)
                    state = 15;
                else if (separator == c)
                    break; // end of empty unquoted value
                else if (c == 0)
                    break; // end of empty unquoted value
                else
                {
                    state = 5;
                    buffer.append(c);
                }
            }
            else if (state == 10 || state == 12)
            {
                // After a closed quote only whitespace may come before the separator; for example
                // "a='x'y" raises an error here.
                if (Character.isWhitespace(c))
                {
                    // eat whitespace after value
                }
                else if (separator == c)
                    break; // end of value
                else if (c != 0)
                {
                    throw StatementErrors.error(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", position);
                }
                else
                {
                    state = 11; // eat whitespace until end of string
                }
            }
            position++;
        }
        switch (state)
        {
            case 1:
                break;
            case 2:
                // A trailing name without '=' is accepted only when empty values are allowed.
                if (allowEmptyValues)
                {
                    pair.rawName = trimEnd(buffer);
                    pair.name = Strings.normalize(pair.rawName);
                    pair.value = null;
                }
                else
                {
                    throw StatementErrors.error(ErrorCategory.CORE,
                        "Invalid connection string syntax at index [{0}]", position);
                }
                break;
            case 3:
                // The string ended right after '='; the name is kept and the value is left as the
                // pair was created.
                pair.rawName = trimEnd(buffer);
                pair.name = Strings.normalize(pair.rawName);
                if (pair.name == null || pair.name.length() <= 0)
                {
                    throw StatementErrors.error(ErrorCategory.CORE,
                            "Invalid connection string syntax at index [{0}]", position);
                }
                break;
            case 4:
                // key without a value
                break;
            case 5:
                {
                    // Unquoted values are trimmed at both ends, so "a= host ;" gives host.
                    pair.value = extract( buffer, true );
                    if( pair.value.length() > 0 )
                    {
                        char lastChar = pair.value.charAt( pair.value.length() - 1 );
                        // An unquoted value may not end with a quote character; this catches a
                        // quote preceded by whitespace, such as "a= 'x'", which state 4 read as
                        // unquoted text.
                        if( '\'' == lastChar || '"' == lastChar )
                        {
                            throw StatementErrors.error(ErrorCategory.CORE,
                                "Invalid connection string syntax at index [{0}]", position);
                        }
                    }
                    break;
                }
            // The string ended inside an open quoted or braced value.
            case 6:
            case 8:
            case 13:
                throw StatementErrors.error(ErrorCategory.CORE,
                    "Invalid connection string syntax at index [{0}]", position);
            case 7:
            case 9:
            case 10: //string ended after quotes were closed
            case 14:
                // Quoted and braced values are taken untrimmed; in state 10 the buffer still holds
                // the value already extracted, so extracting again gives the same text.
                pair.value = extract( buffer, false );
                break;
            case 12:
                pair.value = null;
                break;
            case 11:
                break;
            default:
                throw StatementErrors.error(ErrorCategory.CORE, "Invalid connection string syntax at index [{0}]", position);
        }
        // Only separators, whitespace or NUL remained, so no name was found and the caller sees
        // the end of the pairs.
        if (pair.name == null) return null;
        // Steps over the separator that ended this pair; when the loop ran to the end, position
        // already equals the length and nothing changes.
        if (separator == c && position < this.connectionString.length())
            position ++; // advance past separator
        return pair;
    } // next

    /**
     * Uses the default settings: ';' separator, no braces and no empty values.
     */
    public static java.util.Hashtable parse(String connectionString) throws Exception
    {
        java.util.Hashtable settings = new java.util.Hashtable();
        ConnectionStringParser parser = new ConnectionStringParser(connectionString);
        NameValuePair2 pair;
        while ((pair = parser.nextPair()) != null)
        {
            // A null value is stored as an empty string, since Hashtable rejects null values; a
            // repeated name overwrites the earlier value.
            settings.put(pair.name, pair.value == null ? "" : pair.value);
        }
        return settings;
    }

    /**
     * Removes trailing whitespace only; an all-whitespace buffer yields an empty string.
     */
    private static String trimEnd(StringBuffer buffer)
    {
        int last = buffer.length();
        while (0 < last && Character.isWhitespace(buffer.charAt(last - 1)))
        {
            last--;
        }
        return buffer.substring(0, last);
    }

    /**
     * With trim false the buffer text is returned as is; with trim true whitespace is stripped
     * from both ends, and an all-whitespace buffer gives an empty string.
     */
    private static String extract(StringBuffer buffer, boolean trim)
    {
        int last = buffer.length();
        int first = 0;
        if ( trim )
        {
            while (first < last && Character.isWhitespace(buffer.charAt(first)))
            {
                first ++;
            }
            while (first < last && Character.isWhitespace(buffer.charAt(last - 1)))
            {
                last--;
            }
        }
        return buffer.substring(first, last);
    }

    /**
     * Returns whether a given key is valid.
     * 
     * @param key
     * @return true if valid
     */
    private static boolean isValidKey(String key, char separator)
    {
        // A key is rejected when empty, when it starts with the separator or whitespace, or when
        // it contains a NUL character anywhere.
        if (key == null || 0 >= key.length() || separator == key.charAt(0) || Character.isWhitespace(key
                .charAt(0)) || -1 != key.indexOf(0))
        {
            return false;
        }
        return true;
    }
}
