package ZenriRel;

// Reads a column value as the SQL type asked for; an unsigned integer type is read as the next wider signed type.
public class DefaultValueReader extends TypeFormatter {

	public static DefaultValueReader create(ConnectionSettings properties, FieldMetadata column) {
		return new DefaultValueReader();
	}

	@Override
	public Object convert(Object val, int sqlType, int maxLength) {
		return super.convert(val, TypeConversions.readType(sqlType), maxLength);
	}
}
