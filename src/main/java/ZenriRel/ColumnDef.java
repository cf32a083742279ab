package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The metadata of one column; the column name is kept as the type name and the SQL type as the length.
public class ColumnDef extends FieldMetadata {

	public ColumnDef(String name, int sqlType, int maxLength) {
		super(name, sqlType, maxLength);
	}

	public ColumnDef(String name, int sqlType, String systemType) {
		this(-1, "", "", "", null, name, null, sqlType, 0, 2000, 0, 0,
				ListUtil.packFlags(false, false, false, true, true, false, false), null, null,
				StringPairTable.createFromList(systemTypeAttribute(systemType)));
	}

	public ColumnDef(int id, String name, String label, String path,
			String typeName, int length, int scale, int maxLength,
			int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery,
			boolean isAllowSort, String relatedName, String referenceName,
			List<String> attributes) {
		super(id, name, label, path, typeName, length, scale, maxLength, precision, displaySize,
				isNillable, isDefaultable, isCaseSensitive, isCreatable, isUpdateable, allowQuery,
				isAllowSort, relatedName, referenceName, attributes);
	}

	public ColumnDef(int id, String name, String label, String path, String fetchPath,
			String typeName, String fetchType, int length, int scale, int maxLength, int precision,
			int displaySize, boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery, boolean isAllowSort,
			String relatedName, String referenceName, List<String> attributes) {
		this(id, name, label, path, fetchPath, typeName, fetchType, length, scale, maxLength,
				precision, displaySize, ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreatable, isUpdateable, allowQuery, isAllowSort),
				relatedName, referenceName, StringPairTable.createFromList(attributes));
	}

	protected ColumnDef(int id, String name, String label, String path,
			String fetchPath, String typeName, String fetchType,
			int length, int scale, int maxLength, int precision,
			int displaySize, byte flags, String relatedName,
			String referenceName, StringPairTable attributes) {
		super(id, name, label, path, fetchPath, typeName, fetchType, length, scale, maxLength,
				precision, displaySize, flags, relatedName, referenceName, attributes);
	}

	private static List<String> systemTypeAttribute(String systemType) {
		if (systemType == null)
			return null;
		List<String> attributes = new ArrayList<String>(2);
		attributes.add("SystemDataType");
		attributes.add(systemType);
		return attributes;
	}

	public static ColumnDef copyWithLocation(final FieldMetadata fm, int id,
			String name, String label, String path, String alternativePath,
			String typeName, String alternativeTypeName, int length, int scale,
			int maxLength, int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreateable, boolean isUpdateable, boolean isQueryable,
			boolean isSortable, String relatedName, String referenceName) {
		return new ColumnDef(id, name, label, path, alternativePath, typeName,
				alternativeTypeName, length, scale, maxLength, precision, displaySize,
				ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreateable, isUpdateable, isQueryable, isSortable),
				relatedName, referenceName, fm.getAttributeMap());
	}

	public String getAttribute(String name) {
		return resolve(name);
	}

	public int getDataType() {
		return getLength();
	}

	public String getSourceType() {
		return getExtraType();
	}

	public boolean isIndexed() {
		return Boolean.parseBoolean(resolve("isindexed"));
	}

	public String getIndexName() {
		return resolve("indexname");
	}
}
