/*
 * Formats filter values as SOQL text for a given field and operator. formatValue expands value
 * lists and sends simple values through a chain of special cases: empty and null, record IDs,
 * quoted strings and bare date literals. Everything else goes to ValueFormatter's typed
 * formatting.
 */
package ZenriRel;

import java.util.HashSet;
import java.util.Locale;

public class SoqlValueFormatter {
    private final ValueFormatter formatter;
    private final boolean booleansAsStrings;
    private static final Locale locale = Locale.US;
    private static final String[] relativeDateLiterals = new String[] { "YESTERDAY", "TODAY", "TOMORROW", "LAST_WEEK", "THIS_WEEK", "NEXT_WEEK", "LAST_MONTH", "THIS_MONTH", "NEXT_MONTH", "LAST_90_DAYS", "NEXT_90_DAYS", "THIS_QUARTER", "LAST_QUARTER", "NEXT_QUARTER", "THIS_YEAR", "LAST_YEAR", "NEXT_YEAR", "THIS_FISCAL_QUARTER", "LAST_FISCAL_QUARTER", "NEXT_FISCAL_QUARTER", "THIS_FISCAL_YEAR", "LAST_FISCAL_YEAR", "NEXT_FISCAL_YEAR" };
    private static final String[] nDayLiterals = new String[] { "LAST_N_DAYS", "NEXT_N_DAYS", "N_DAYS_AGO", "NEXT_N_WEEKS", "LAST_N_WEEKS", "N_WEEKS_AGO", "NEXT_N_MONTHS", "LAST_N_MONTHS", "N_MONTHS_AGO", "NEXT_N_QUARTERS", "LAST_N_QUARTERS", "N_QUARTERS_AGO", "NEXT_N_YEARS", "LAST_N_YEARS", "N_YEARS_AGO", "NEXT_N_FISCAL_QUARTERS", "LAST_N_FISCAL_QUARTERS", "N_FISCAL_QUARTERS_AGO", "NEXT_N_FISCAL_YEARS", "LAST_N_FISCAL_YEARS", "N_FISCAL_YEARS_AGO" };
    /**
     * Holds every relative date literal in normalized form; isKnownLiteral checks text against it.
     */
    private final HashSet<String> knownLiterals = new HashSet<String>();
    
    public SoqlValueFormatter(final BindOptions context) {
        this.formatter = new ValueFormatter(context);
        // Requires at least one fraction digit in the number format used for typed values.
        this.formatter.getNumberFormat().setMinimumFractionDigits(1);
        // When this option is on, boolean fields whose value goes through formatTypedString come
        // out as bare true or false.
        this.booleansAsStrings = context.getBoolean("DBAmpBooleansAsStrings", false);
        this.registerLiterals(SoqlValueFormatter.relativeDateLiterals);
        this.registerLiterals(SoqlValueFormatter.nDayLiterals);
    }
    
    public String formatValue(final FieldMetadata field, final FilterOperator op, final AbstractElement element) throws ApiException3 {
        if (element instanceof ValueListExpression) {
            return this.formatList((ValueListExpression)element, op, field);
        }
        final Value value = element.getNode();
        final String text = value.format("", SoqlValueFormatter.locale);
        final int length = field.getLength();
        if (ExpressionUtils.isSimpleValue(element)) {
            return this.formatScalar(field, op, text, value, length);
        }
        return this.formatter.formatTypedValue(field, value);
    }
    
    private String formatScalar(final FieldMetadata field, final FilterOperator op, final String text, final Value value, final int length) throws ApiException3 {
        // The order of checks matters. An empty value is handled before the ID check, and the
        // value from getLength decides the remaining cases, so a bare literal is kept only for the
        // two values accepted by isBracketType.
        if (Strings.isEmpty(text)) {
            return this.formatNull(value, op, length);
        }
        if (SalesforceQueryBase.isIdOrReference(field)) {
            return this.formatSalesforceId(text, op);
        }
        if (length == 12) {
            return this.formatTypedString(field, text, op);
        }
        // Known literals are returned unquoted; for example, LAST_N_DAYS:30 matches through its
        // prefix before the colon.
        if (this.isBracketType(length) && this.isKnownLiteral(text)) {
            return text;
        }
        return this.formatter.formatTypedValue(field, value);
    }
    
    private String formatNull(final Value value, final FilterOperator op, final int length) throws ApiException3 {
        if (value.getType() == FieldRef.NULL) {
            // A null with one of the six comparison operators is refused. Other operators get the
            // keyword null followed by a space.
            if (this.isComparisonOperator(op)) {
                throw SoqlErrors.error("Filtering using operators `=, !=, <, >, <=, >=` with NULL is not supported properly in SOQL query.");
            }
            return "null ";
        }
        else {
            // An empty non-null value is accepted only when getLength is 12, and then becomes two
            // single quotes.
            if (length != 12) {
                throw RteExceptions.fromMessage("Cannot convert empty string to dataType: " + SoapTypes.typeName(length));
            }
            return "''";
        }
    }
    
    private String formatSalesforceId(final String text, final FilterOperator op) throws ApiException3 {
        // This exact value is rejected outright.
        if (Strings.isEqual(text, "000000000000000AAA")) {
            throw SoqlErrors.error("Invalid Salesforce ID: {0}", text);
        }
        // IDs of 15 or 18 characters are quoted as given. Any other length is replaced by a fixed
        // string of 18 x characters before quoting.
        if (text.length() == 15 || text.length() == 18) {
            return SoqlUtils.quoteLiteral(text, op);
        }
        return SoqlUtils.quoteLiteral("xxxxxxxxxxxxxxxxxx", op);
    }
    
    private String formatTypedString(final FieldMetadata field, final String text, final FilterOperator op) throws ApiException3 {
        final String typeName = field.resolve("sf_type");
        if (this.booleansAsStrings && Strings.isEqual(typeName, "boolean")) {
            // The text is read as a boolean with false passed as the fallback, then written
            // unquoted.
            return Strings.toBoolean(text, false) ? "true" : "false";
        }
        return SoqlUtils.quoteLiteral(text, op);
    }
    
    private String formatList(final ValueListExpression list, final FilterOperator op, final FieldMetadata field) throws ApiException3 {
        // Each element is formatted with the same field and operator, recursing into nested lists.
        // Two elements give (x,y) with no spaces, and an empty list gives ().
        final StringBuilder builder = new StringBuilder("(");
        final AbstractElement[] elements = list.getValues();
        for (int i = 0; i < elements.length; ++i) {
            if (i > 0) {
                builder.append(",");
            }
            final String formatted = this.formatValue(field, op, elements[i]);
            builder.append(formatted);
        }
        builder.append(")");
        return builder.toString();
    }
    
    private boolean isKnownLiteral(final String text) {
        final String key = Strings.normalize(text);
        if (this.knownLiterals.contains(key)) {
            return true;
        }
        // Failing an exact match, only the part before the first colon is normalized and looked
        // up.
        if (Strings.contains(text, ":", false)) {
            final String prefix = Strings.normalize(Strings.split(text, ":")[0]);
            return this.knownLiterals.contains(prefix);
        }
        return false;
    }
    
    private boolean isBracketType(final int type) {
        return type == 91 || type == 93;
    }
    
    private boolean isComparisonOperator(final FilterOperator op) {
        return op == FilterOperator.EQUAL || op == FilterOperator.NOT_EQUAL || op == FilterOperator.SMALLER || op == FilterOperator.BIGGER || op == FilterOperator.SMALLER_EQUAL || op == FilterOperator.BIGGER_EQUAL;
    }
    
    private void registerLiterals(final String[] literals) {
        for (final String literal : literals) {
            this.knownLiterals.add(Strings.normalize(literal));
        }
    }
}
