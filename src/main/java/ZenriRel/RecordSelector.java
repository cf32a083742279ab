package ZenriRel;

// The column list of an ALTER TABLE ADD statement, rendered as `[name] type(length[,scale]) [NOT NULL] [DEFAULT v] [PRIMARY KEY], ...`.
public class RecordSelector {
	private final CloneableList<FieldSpec> columns;

	public RecordSelector(CloneableList<FieldSpec> columns, boolean distinct, boolean all) {
		this.columns = columns;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (FieldSpec field : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append('[').append(field.name).append("] ").append(field.typeName);
			if (field.length != null) {
				sb.append('(').append(field.length).append(field.scale != null ? "," + field.scale : "").append(')');
			}
			if (!field.nullable) {
				sb.append(" NOT NULL");
			}
			if (field.defaultValue != null) {
				sb.append(" DEFAULT '").append(field.defaultValue.replace("'", "''")).append('\'');
			}
			if (field.externalId) {
				sb.append(" PRIMARY KEY");
			}
		}
		return sb.toString();
	}
}
