/*
 * Turns a bound parameter into literal text for a query being built, choosing the format from the
 * most specific type it can find. Tokens passed to addValue record the field path or function
 * around the value. appendValue first tries to resolve that path to a column through the select
 * service and object descriptions, then falls back to the function's result type, and finally to
 * the parameter's own type code. reset clears the tracked tokens between values.
 */
package ZenriRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

class ValueWriter {

    /**
     * Generic column used to format numbers returned by functions when no real column could be
     * resolved.
     */
    private static final FieldMetadata valueColumn = new FieldMetadata("value", 3, -1);

    private final SoqlSelect service;

    private final HashMap<String, ObjectDescription> tables;

    private final SalesforceMetadataProvider context;

    private final ValueFormatter formatter;

    private final PathTracker valueState = new PathTracker();

    public ValueWriter(SoqlSelect service, HashMap<String, ObjectDescription> tables, SalesforceMetadataProvider context,
            BindOptions connectionOptions) {
        this.service = service;
        this.tables = tables;
        this.context = context;
        // Without connection options there is no formatter, so column lookup and numeric
        // formatting are skipped in appendValue.
        this.formatter = connectionOptions == null ? null : new ValueFormatter(connectionOptions);
    }

    public void addValue(SoqlToken token) {
        valueState.track(token);
    }

    public void reset() {
        valueState.reset();
    }

    public void appendValue(Parameter parameter, StringBuilder builder) throws Exception {
        FieldMetadata columnType = formatter == null ? null : findColumnType();

        // Order matters: null first, then a resolved column, then a numeric or date function
        // result, then the parameter's getScale code, and plain display text last.
        if (parameter.getObject() == null) {
            builder.append("null");
        } else if (columnType != null) {
            appendFormatted(columnType, formatter.formatValue(columnType, parameter.toDisplayString()), builder);
        } else if (formatter != null && isNumericType(valueState.getLastIdentifier())) {
            builder.append(formatter.formatValue(valueColumn, parameter.toDisplayString()));
        } else if (isDateType(valueState.getLastIdentifier())) {
            builder.append(toDate(parameter).format("yyyy-MM-dd"));
        } else if (parameter.getScale() == Types.TIMESTAMP) {
            builder.append(toDate(parameter).format("yyyy-MM-dd'T'HH:mm:ssXXX"));
        } else if (parameter.getScale() == Types.DATE) {
            builder.append(toDate(parameter).format("yyyy-MM-dd"));
        } else if (parameter.getScale() == Types.VARCHAR) {
            // Example: O'Brien with VARCHAR and no resolved column becomes 'O\'Brien'.
            appendQuotedString(parameter.toDisplayString(), builder);
        } else {
            builder.append(parameter.toDisplayString());
        }
    }

    private static DateUtil toDate(Parameter parameter) throws ApiException3 {
        Object value = parameter.getObject();
        // Values already held as DateUtil are used directly; anything else is parsed from its
        // display text.
        return value instanceof DateUtil ? (DateUtil) value : DateUtil.parse(parameter.toDisplayString(), false, true);
    }

    private static boolean isNumericType(String s) {
        String typeName = FunctionCall.functionResultType(s);
        return "int".equals(typeName) || "long".equals(typeName) || "double".equals(typeName) || "decimal".equals(typeName);
    }

    private static boolean isDateType(String s) {
        return "date".equals(FunctionCall.functionResultType(s));
    }

    private void appendFormatted(FieldMetadata columnType, String value, StringBuilder builder) {
        if (value == null) {
            builder.append("null");
        } else if (columnType.getLength() == Types.VARCHAR) {
            appendQuotedString(value, builder);
        } else {
            builder.append(value);
        }
    }

    private FieldMetadata findColumnType() throws Exception {
        // Lookup needs the object descriptions, the service and its default binding; without any
        // of them appendValue falls back to function or parameter types.
        if ((tables == null) || (service == null) || (service.defaultBinding == null)) {
            return null;
        }

        ArrayList list = valueState.getPathTokens();

        if ((list != null) && (list.size() > 0)) {
            FieldMetadata columnType = resolveColumnType(list);

            if (columnType != null) {
                return columnType;
            }
        }

        // Functions that keep their argument's type fall back to the enclosing field path
        if (FunctionCall.preservesArgType(valueState.getLastIdentifier())) {
            ArrayList list1 = valueState.getParentTokens();

            if ((list1 != null) && (list1.size() > 0)) {
                return resolveColumnType(list1);
            }
        }

        return null;
    }

    private FieldMetadata resolveColumnType(ArrayList<String> list) {
        FieldPath path = new FieldPath(list, null);

        try {
            // Any failure, such as an unknown object or field, yields null, so appendValue falls
            // back to other types instead of failing.
            return service.resolveField(path, tables, null, context).columns.get(Strings.normalizeKey(path.getFieldName())).column;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Backslash-escapes quotes, backslashes and control characters inside single quotes; all other
     * characters, including non-ASCII ones, pass through unchanged.
     */
    private void appendQuotedString(String s, StringBuilder builder) {
        builder.append("'");

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);

            if (ch == '\n') {
                builder.append("\\n");
            } else if (ch == '\r') {
                builder.append("\\r");
            } else if (ch == '\t') {
                builder.append("\\t");
            } else if (ch == '\b') {
                builder.append("\\b");
            } else if (ch == '\f') {
                builder.append("\\f");
            } else if (ch == '\'') {
                builder.append("\\'");
            } else if (ch == '"') {
                builder.append("\\\"");
            } else if (ch == '\\') {
                builder.append("\\\\");
            } else {
                builder.append(ch);
            }
        }

        builder.append("'");
    }

}
