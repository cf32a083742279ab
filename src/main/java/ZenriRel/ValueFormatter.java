package ZenriRel;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * ValueFormatter - Standardizes formatting of resolved field values to string.
 */
public class ValueFormatter
{
	protected final BindOptions      context;
    protected final boolean          decodeContent;
    protected final boolean          nullBooleanAsFalse;
    protected final DecimalFormat    numberFormat;

    /**
     * Creates a new ValueFormatter with the given options.
     *
     * @param context the options
     */
    public ValueFormatter(BindOptions context)
    {
        // US symbols keep output independent of the default locale. Grouping is then turned off
        // and up to 17 fraction digits are kept, so 1.23456 formats as 1.23456 rather than 1.235.
        this.numberFormat  = new DecimalFormat("#,##0.###;-#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
        this.context       = context;
        this.decodeContent = SalesforceQueryBase.stripCustomSuffix(context);
        // Null booleans become "false" only when NullBooleanBehavior equals FALSE.
        this.nullBooleanAsFalse = Strings.isEqual(context.getProperty("NullBooleanBehavior"), "FALSE");
        this.numberFormat.setGroupingUsed(false);
        this.numberFormat.setMaximumFractionDigits(17);
    }
    
    /**
     * Formats a resolved field expression value as a string.
     *
     * @param column the query column
     * @return the formatted string or null
     */
    
    public String formatField(FieldExpression column) throws ParseException
    {
        AbstractElement expression = column.getExpression();
        return formatTypedValue(null, expression.getNode());
    }
    
    /**
     * Formats a string value (such as a resolved identifier) as a string.
     *
     * @param value the string value
     * @return the formatted string or null
     */

    public String formatString(String value) throws ParseException
    {
        return formatTypedValue(null, new Value(ValueType.STRING, value));
    }
    
    /**
     * Formats a value with metadata for type-awareness.
     *
     * @param column the query column
     * @param value  the value
     * @return       the formatted string or null
     */

    public String formatValue(FieldMetadata column, String value) throws ParseException
    {
        if (value == null) return formatTypedValue(column, Value.nullValue());
        // Without metadata the value is typed as a string. The column's getLength value serves as
        // its type code here and below.
        int type = column != null ? ConfigParser.toValueType(column.getLength()) : ValueType.STRING;
        return formatTypedValue(column, new Value(type, value));
    }

    /**
     * Formats a typed value according to the connection settings.
     *
     * @param column   the query column
     * @param value    the typed value
     * @return         the formatted string or null
     */
    
    public String formatTypedValue(FieldMetadata column, Value value) throws ParseException
    {
        // check column
    	if (column == null)
    	{
            // Without a column, an empty result is delegated to formatEmptyValue.
            String result = value.format(null, Locale.US);
        	if (Strings.isEmpty(result)) return formatEmptyValue(value);
        	return result;
    	}

    	// check empty content
    	if (value.isNull())
    	{
          // Under nullBooleanAsFalse, a null of type 16 yields "false" instead of formatEmpty.
          if (this.nullBooleanAsFalse && column.getLength() == 16) return "false";
    	   return formatEmpty(column);
    	}
    	
    	// check columnated empty
    	String result = value.format("", Locale.US);
    	// An empty result goes to formatEmpty, except for type 12, which keeps "" and continues to
    	// formatting.
    	if (result.equals("") && column.getLength() != 12) return formatEmpty(column);

    	// decode the content of content notes
        if (Strings.isEqual(SalesforceQueryBase.getInternalFieldName(column), "DecodedContent"))
        {
        	// Content is unescaped only for DecodedContent fields whose object resolves to
        	// ContentNote.
        	String encoding = SalesforceQueryBase.getObjectInternalName(this.decodeContent, this.context, column.getPath());
        	if (Strings.isEqual(encoding, "ContentNote")) result = Strings.unescapeContent(result);
        }
    	
        // format typed result
    	return formatByType(column, result);
    }
    
    /**
     * Returns the value used for empty columnated values
     * (such as empty string values or non-existent references).
     * Subclasses may override it.
     * 
     * @return the value
     */
    
    protected String formatEmpty(FieldMetadata column)
    {
    	return null;
    }
    
    /**
     * Returns the value used for empty values without column reference
     * (such as empty string values or non-existent references).
     * Subclasses may override it.
     * 
     * @return the value
     */
    
    protected String formatEmptyValue(Value value)
    {
    	return null;
    }
    
    /**
     * Formats the value string according to the column type.
     *
     * @param column the query column
     * @param value  the value string
     * @return the formatted text
     */
    
    protected String formatByType(FieldMetadata column, String value) throws ParseException
    {
    	int type = column.getLength();
    	
        // format typed result
    	if (type == Types.TIMESTAMP)
    	{
        	DateUtil dateTime = DateUtil.parse(value, false, true);
        	// Fractional seconds are written only when present. The timestamp then reaches the
        	// final return unchanged.
        	value = dateTime.getFraction() > 0 ? dateTime.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz") :  dateTime.format("yyyy-MM-dd'T'HH:mm:sszzz");
    	}
    	else if (type == Types.DATE)
    	{
        	DateUtil dateTime = DateUtil.parse(value, false, true);
        	return dateTime.format("yyyy-MM-dd");
    	}
    	else if (type == Types.TIME)
    	{
    		return formatTime(value); // return and avoid double formatting
    	}
    	else if (type == Types.BOOLEAN)
    	{
    		return Strings.toBoolean(value, false) ? "true" : "false";
    	}
    	else if (type == Types.DECIMAL)
    	{
    		// BigDecimal parsing keeps full precision. Text it rejects falls back to the
    		// connection converter and double formatting.
    		try
    		{
    			return formatDecimal(new BigDecimal(value.trim()));
    		}
    		catch (Exception _x)
    		{
    	    	return formatDouble(((Double)context.getConverter().convert((Object)value, 8, -1)).doubleValue());
    		}
    	}
    	else if (type == Types.DOUBLE)
    	{
    		return formatDouble(((Double)context.getConverter().convert((Object)value, 8, -1)).doubleValue());
    	}
    	
    	// return standard result
    	return value;
    }

	/**
	 * Formats a double value in a culture-independent fashion.
     *
     * @param value the double value
     * @return      the formatted value
     */
    
    public String formatDouble(double value)
    {
    	// Formats from the double's string text, so numberFormat sees that decimal text rather
    	// than the binary value.
    	return numberFormat.format(new BigDecimal(Strings.doubleToString(value)));
    }
    
	/**
	 * Formats a decimal value in a culture-independent fashion.
     *
     * @param value the decimal value
     * @return      the formatted value
     */
    
    public String formatDecimal(BigDecimal value)
    {
    	return numberFormat.format(value);
    }

	/**
	 * Returns the shared DecimalFormat instance for callers that need direct access.
     *
     * @return the number format
     */
    
    public DecimalFormat getNumberFormat()
    {
    	// Changes made through this reference apply to all later formatting by this instance.
    	return numberFormat;
    }
   
    /**
     * Formats a time value in a culture-independent fashion.
     *
     * @param value the time text
     * @return      the formatted time text
     */

    public static String formatTime(String value) throws ParseException
    {
     	TimeValue.FormatOptions options = TimeValue.createFormatOptions();
    	// Milliseconds are always written, even when zero.
    	options.pattern = "HH:mm:ss.SSS";
		TimeValue time = TimeValue.parse(value);
		String result = time.format(options);
		if (!time.hasTimeZone()) result += "Z"; // append a zone marker when none is present
		
		return result;
    }
}
