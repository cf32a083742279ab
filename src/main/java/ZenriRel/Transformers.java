package ZenriRel;

import java.sql.Types;

// Picks the transformer that turns a value a source returns as one SQL type into a value of the type a column spec asks for.
class Transformers {

    public static final Transformer PASS_THROUGH = new IdentityConverter();

    public static Transformer forTypes(int fromType, int toType, TypeFormatter formatter) {
        if (fromType == toType) {
            return PASS_THROUGH;
        }
        switch (toType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new NumericValueCaster(toType);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                if (fromType == Types.TIME) {
                    return new TimeValueCaster();
                }
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                if (fromType == Types.BLOB) {
                    return new BlobToStreamConverter();
                }
                break;
            default:
                break;
        }
        return new NumberValueConverter(value -> formatter.convert(value, toType, 0));
    }
}
