/*
 * Validation rule, used as one shared instance, that checks a string value converts to the SQL
 * type derived from its column's type name and reports a failure message otherwise.
 */
package ZenriRel;

public class ValueValidator implements ValidationRule {
    private static final ValueValidator INSTANCE = new ValueValidator();
    // -99 means no fixed type; the column's type name decides
    private int typeCode = -99;

    private ValueValidator() {
    }

    public static ValueValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public OperationResult execute(PropertyDefinition column, Object value, TypeFormatter binder)
            throws ApiException3 {
        String typeName = column.dataType;
        // Non-string values pass unchecked, as do columns with no type name.
        if (value instanceof String || this.typeCode != -99) {
            if (Strings.isEmpty(typeName)) {
                return OperationResult.success();
            }
            int valueType = this.typeCode != -99 ? this.typeCode : SoapTypes.toSqlType(typeName);

            // VARCHAR values need no conversion check
            if ((valueType == 12) || (valueType == -99)) {
                return OperationResult.success();
            }
            // For example, "abc" against a type whose conversion throws yields "Invalid value
            // 'abc' for the type '...'" with the column's type name filled in.
            try {
                binder.convert((Object) (String) value, valueType, -1);
            } catch (Exception ex) {
                return OperationResult.failure("Invalid value '" + value + "' for the type '" + typeName + "'.");
            }
        }
        return OperationResult.success();
    }
}
