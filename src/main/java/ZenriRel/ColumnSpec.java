package ZenriRel;

import java.util.List;

// Column metadata built for a result: a copy of a column with its own id, path and type name.
public class ColumnSpec extends ColumnDef {

	public ColumnSpec(int id, String name, String label, String path,
			String fetchPath, String typeName, String fetchType, int length,
			int scale, int maxLength, int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery,
			boolean isAllowSort, String relatedName, String referenceName,
			List<String> attributes) {
		super(id, name, label, path, fetchPath, typeName, fetchType, length, scale,
				maxLength, precision, displaySize,
				ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreatable, isUpdateable, allowQuery, isAllowSort),
				relatedName, referenceName, StringPairTable.createFromList(attributes));
	}

	private ColumnSpec(int id, String path, String fetchPath, String typeName,
			String fetchType, FieldMetadata fm) {
		super(id, fm.name, fm.label, path, fetchPath, typeName, fetchType, fm.length,
				fm.scale, fm.maxLength, fm.precision, fm.displaySize, fm.flags,
				fm.relatedName, fm.referenceName, fm.attributes);
	}

	public static ColumnSpec fromMetadata(int id, String path, String fetchPath,
			String typeName, String fetchType, FieldMetadata fm) {
		return new ColumnSpec(id, path, fetchPath, typeName, fetchType, fm);
	}
}
