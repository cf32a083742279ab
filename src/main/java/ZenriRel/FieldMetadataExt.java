package ZenriRel;

import java.util.List;

public class FieldMetadataExt extends FieldMetadata {

	public FieldMetadataExt(int id, String name, String label, String path, String fetchPath,
			String typeName, String fetchType, int length, int scale, int maxLength, int precision,
			int displaySize, boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery, boolean isAllowSort,
			String relatedName, String referenceName, List<String> attributes) {
		super(id, name, label, path, fetchPath, typeName, fetchType, length, scale, maxLength,
				precision, displaySize, ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreatable, isUpdateable, allowQuery, isAllowSort),
				relatedName, referenceName, StringPairTable.createFromList(attributes));
	}
}
