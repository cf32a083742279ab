package ZenriRel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The table a CREATE TABLE statement makes: its name (the object's label) and its column definitions as FieldSpecs.
public class TableObject {
	private static final Pattern HEAD = Pattern.compile("^\\s*CREATE\\s+TABLE\\s+(\\[[^\\]]+\\]|\"[^\"]+\"|`[^`]+`|[\\w.]+)\\s*\\((.*)\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final String displayName;
	private final CloneableList<FieldSpec> columns;

	private TableObject(String displayName, CloneableList<FieldSpec> columns) {
		this.displayName = displayName;
		this.columns = columns;
	}

	public static TableObject parse(String sql) throws ApiException3 {
		Matcher head = sql == null ? null : HEAD.matcher(sql);
		if (head == null || !head.matches()) {
			throw MessageCatalog2.sqlException("Expected CREATE TABLE <table> (<column> <type>, ...): {0}", sql);
		}
		AlterTableStatement columns = new AlterTableStatement();
		columns.parse("ALTER TABLE " + head.group(1) + " ADD " + head.group(2));
		return new TableObject(Strings.normalizeName(head.group(1)), columns.added);
	}

	public CloneableList<FieldSpec> getColumns() {
		return columns;
	}

	public String getDisplayName() {
		return displayName;
	}
}
