package ZenriRel;

// A column as shown to the user: its name and type, and the metadata it was read from if any.
public class ColumnInfo {
	public String name;
	public String typeName;
	public String extension;
	private final String length;
	private final String precision;
	private final String scale;
	private final String description;
	private final ColumnDef column;

	public ColumnInfo(ColumnDef column) {
		this.column = column;
		this.name = column.getTypeName();
		this.typeName = Strings.isNullOrEmpty(column.getSystemDataType()) ? SoapTypes.typeName(column.getDataType()) : column.getSystemDataType();
		this.length = Integer.toString(column.getMaxLength());
		this.precision = Integer.toString(column.getPrecision());
		this.scale = Integer.toString(column.getScale());
		this.description = column.resolve("description");
	}

	public ColumnInfo(String name, String typeName, String length, String precision, String scale, String description) {
		this.column = null;
		this.name = name;
		this.typeName = typeName;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.description = description;
	}

	public ColumnDef getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return typeName;
	}

	public String getDataTypeName() {
		return typeName;
	}

	public String getLength() {
		return length;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	public String getDescription() {
		return description;
	}
}
