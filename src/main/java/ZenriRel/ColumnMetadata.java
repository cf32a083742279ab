package ZenriRel;

import java.util.List;

// A parameter of a stored procedure, as getProcedureColumns describes it; kind and mode use the JDBC procedureColumn codes.
public class ColumnMetadata {
	private final int ordinal;
	private final String name;
	private final String catalog;
	private final String schema;
	private final String procedureName;
	private final String columnName;
	private final int sqlType;
	private final int length;
	private final int scale;
	private final int radix;
	private final int kind;
	private final int nullable;
	private final boolean required;
	private final String typeName;
	private final String groupKey;
	private final StringPairTable attributes;

	public ColumnMetadata(int ordinal, String name, String catalog, String schema, String procedureName,
			String columnName, int sqlType, int length, int scale, int radix, int kind, int nullable,
			boolean required, String typeName, String groupKey, List<String> attributes) {
		this.ordinal = ordinal;
		this.name = name;
		this.catalog = catalog;
		this.schema = schema;
		this.procedureName = procedureName;
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.length = length;
		this.scale = scale;
		this.radix = radix;
		this.kind = kind;
		this.nullable = nullable;
		this.required = required;
		this.typeName = typeName;
		this.groupKey = groupKey;
		this.attributes = StringPairTable.createFromList(attributes);
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getName() {
		return name;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public String getTypeName() {
		return typeName != null ? typeName : SoapTypes.typeName(sqlType);
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return length;
	}

	public int getScale() {
		return scale;
	}

	public int getKind() {
		return kind;
	}

	public int getMode() {
		return kind;
	}

	public boolean isRequired() {
		return required;
	}

	public String getGroupKey() {
		return groupKey != null ? groupKey : procedureName;
	}

	public String getAttribute(String attribute) {
		return StringPairTable.lookup(attributes, attribute);
	}
}
