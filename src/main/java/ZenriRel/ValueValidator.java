package ZenriRel;

public class ValueValidator implements RequestExecutor {
    private static final ValueValidator INSTANCE = new ValueValidator();
    // -99 means no fixed type; the column's type name decides
    private int typeCode = -99;

    private ValueValidator() {
    }

    public static ValueValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public OperationResult execute(ColumnInfo column, Object value, ValueBinder binder)
            throws ApiException3 {
        String typeName = column.typeName;
        if (value instanceof String || this.typeCode != -99) {
            if (Strings.isEmpty(typeName)) {
                return OperationResult.success();
            }
            int valueType = this.typeCode != -99 ? this.typeCode : SoapTypes.toSqlType(typeName);

            // VARCHAR values need no conversion check
            if ((valueType == 12) || (valueType == -99)) {
                return OperationResult.success();
            }
            try {
                binder.bind((Object) (String) value, valueType, -1);
            } catch (ApiException3 ex) {
                return OperationResult.failure("Invalid value '" + value + "' for the type '" + typeName + "'.");
            }
        }
        return OperationResult.success();
    }
}
