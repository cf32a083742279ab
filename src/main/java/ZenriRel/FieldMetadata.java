package ZenriRel;

import java.util.Hashtable;
import java.util.List;

/**
 * The metadata of a field.
 */
public class FieldMetadata implements ValueResolver {
	protected final int id;
	protected final String name;
	protected final String label;
	protected final String path;
	protected final String typeName;
	protected final int length;
	protected final int maxLength;
	protected final int precision;
	protected final int displaySize;
	protected final byte scale;
	protected final byte flags;
	protected final String relatedName;
	protected final String referenceName;
	protected final StringPairTable attributes;

	/**
	 * Creates metadata whose type name is the first argument; the second
	 * argument is not stored.
	 * 
	 * @param name
	 * @param label
	 */
	public FieldMetadata(String name, String label) {
		// The name goes into the type name and the label into the fetch type, which is not stored;
		// name, label and path are empty, length 12, maximum length 2000.
		this(-1, "", "", "", "", name, label, 12, 2000, 0, 0, false, false,
				false, true, true, false, false, null, null, null);
	}

	/**
	 * Creates metadata with a type name, length and maximum length.
	 * 
	 * @param typeName
	 * @param length
	 * @param maxLength
	 */
	public FieldMetadata(String typeName, int length, int maxLength) {
		// Name, label and path are empty; precision and display size are 0.
		this(-1, "", "", "", "", typeName, null, length, maxLength, 0, 0, false, false,
				false, true, true, false, false, null, null, null);
	}

	/**
	 * Creates metadata for a field with an id.
	 * 
	 * @param id
	 * @param srcName
	 * @param srcType
	 * @param name
	 * @param dstType
	 * @param length
	 * @param scale
	 */
	public FieldMetadata(int id, String srcName, String srcType, String name,
			String dstType, int length, int scale) {
		// srcName becomes the path and name the type name; srcType and dstType fill the unstored
		// fetch slots, and name and label stay empty.
		this(id, "", "", srcName, srcType, name, dstType, length, scale, 0, 0, 0,
				false, false, false, true, true, false, false, null, null, null);
	}

	/**
	 * Creates metadata for a field without an id.
	 * 
	 * @param srcName
	 * @param srcType
	 * @param name
	 * @param dstType
	 * @param length
	 * @param scale
	 */
	public FieldMetadata(String srcName, String srcType, String name,
			String dstType, int length, int scale) {
		// Same mapping as the constructor with an id, with id -1.
		this(-1, "", "", srcName, srcType, name, dstType, length, scale, 0, 0, 0,
				false, false, false, true, true, false, false, null, null, null);
	}

	/**
	 * Copies the given metadata with a new id.
	 * 
	 * @param id
	 * @param fm
	 *            The metadata to copy
	 */
	public FieldMetadata(int id, FieldMetadata fm) {
		// The attributes table is shared with fm, not copied.
		this(id, fm.name, fm.label, fm.path, null, fm.typeName, null, fm.length,
				fm.scale, fm.maxLength, fm.precision, fm.displaySize,
				fm.flags, fm.relatedName, fm.referenceName, fm.attributes);
	}

	/**
	 * Copies the given metadata with a new id and path.
	 * 
	 * @param id
	 * @param name
	 *            The new path
	 * @param path
	 *            Not stored
	 * @param fm
	 *            The metadata to copy
	 */
	public FieldMetadata(int id, String name, String path, FieldMetadata fm) {
		// The name argument becomes the path; path goes to the unstored fetch path.
		this(id, fm.name, fm.label, name, path, fm.typeName, null, fm.length,
				fm.scale, fm.maxLength, fm.precision, fm.displaySize,
				fm.flags, fm.relatedName, fm.referenceName, fm.attributes);
	}

	/**
	 * Creates metadata for a field; path and type name are also used as the
	 * fetch path and fetch type.
	 * 
	 * @param id
	 * @param name
	 * @param label
	 * @param path
	 * @param typeName
	 * @param length
	 * @param maxLength
	 * @param precision
	 * @param displaySize
	 * @param isNillable
	 * @param isDefaultable
	 * @param isCaseSensitive
	 * @param isCreatable
	 * @param isUpdateable
	 * @param allowQuery
	 * @param isAllowSort
	 * @param relatedName
	 * @param referenceName
	 * @param excludeAttributes
	 */
	public FieldMetadata(int id, String name, String label, String path,
			String typeName, int length, int maxLength, int precision,
			int displaySize, boolean isNillable, boolean isDefaultable,
			boolean isCaseSensitive, boolean isCreatable, boolean isUpdateable,
			boolean allowQuery, boolean isAllowSort, String relatedName,
			String referenceName, Hashtable excludeAttributes) {
		// Path and type name fill both the stored and the fetch slots.
		this(id, name, label, path, path, typeName, typeName, length,
				maxLength, precision, displaySize, isNillable, isDefaultable,
				isCaseSensitive, isCreatable, isUpdateable, allowQuery,
				isAllowSort, relatedName, referenceName, excludeAttributes);
	}

	/**
	 * Copies the given metadata; the attributes are built from the given
	 * table alone.
	 * 
	 * @param fm
	 *            The field metadata
	 * @param excludedAttributes
	 */
	public FieldMetadata(FieldMetadata fm, final Hashtable excludedAttributes) {
		// The attributes of fm are not carried over; only the given table is used.
		this(fm.id, fm.name, fm.label, fm.path, null, fm.typeName, null,
				fm.length, fm.scale, fm.maxLength, fm.precision,
				fm.displaySize, fm.flags, fm.relatedName, fm.referenceName,
				StringPairTable.removeMatchingFrom(null, excludedAttributes));
	}

	/**
	 * Creates metadata for a field with a scale of 0.
	 * 
	 * @param id
	 * @param name
	 * @param label
	 * @param path
	 * @param fetchPath
	 * @param typeName
	 * @param fetchType
	 * @param length
	 * @param maxLength
	 * @param precision
	 * @param displaySize
	 * @param isNillable
	 * @param isDefaultable
	 * @param isCaseSensitive
	 * @param isCreatable
	 * @param isUpdateable
	 * @param allowQuery
	 * @param isAllowSort
	 * @param relatedName
	 * @param referenceName
	 * @param excludeAttributes
	 */
	public FieldMetadata(int id, String name, String label, String path,
			String fetchPath, String typeName, String fetchType, int length,
			int maxLength, int precision, int displaySize, boolean isNillable,
			boolean isDefaultable, boolean isCaseSensitive, boolean isCreatable,
			boolean isUpdateable, boolean allowQuery, boolean isAllowSort,
			String relatedName, String referenceName,
			Hashtable excludeAttributes) {
		// Scale is 0, which the base constructor turns into 1 for lengths -2 and -3.
		this(id, name, label, path, fetchPath, typeName, fetchType, length, 0,
				maxLength, precision, displaySize, isNillable, isDefaultable,
				isCaseSensitive, isCreatable, isUpdateable, allowQuery,
				isAllowSort, relatedName, referenceName, excludeAttributes);
	}

	/**
	 * Creates metadata for a field.
	 * 
	 * @param id
	 * @param name
	 * @param label
	 * @param path
	 * @param fetchPath
	 * @param typeName
	 * @param fetchType
	 * @param length
	 * @param scale
	 * @param maxLength
	 * @param precision
	 * @param displaySize
	 * @param isNillable
	 * @param isDefaultable
	 * @param isCaseSensitive
	 * @param isCreatable
	 * @param isUpdateable
	 * @param allowQuery
	 * @param isAllowSort
	 * @param relatedName
	 * @param referenceName
	 * @param exludeAttributes
	 */
	public FieldMetadata(int id, String name, String label, String path,
			String fetchPath, String typeName, String fetchType, int length,
			int scale, int maxLength, int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery,
			boolean isAllowSort, String relatedName, String referenceName,
			Hashtable exludeAttributes) {
		// packFlags must set the bits the getters read: case-sensitive 1, creatable 2, updateable
		// 4, filterable 8, sortable 0x10, nillable 0x20, defaultable 0x40.
		this(id, name, label, path, fetchPath, typeName, fetchType, length,
				scale, maxLength, precision, displaySize, ListUtil.packFlags(isNillable,
						isDefaultable, isCaseSensitive, isCreatable,
						isUpdateable, allowQuery, isAllowSort), relatedName,
				referenceName, StringPairTable
						.removeMatchingFrom(null, exludeAttributes));
	}

	/**
	 * Creates metadata for a field with attributes given as a list.
	 * 
	 * @param id
	 * @param name
	 * @param label
	 * @param path
	 * @param typeName
	 * @param length
	 * @param scale
	 * @param maxLength
	 * @param precision
	 * @param displaySize
	 * @param isNillable
	 * @param isDefaultable
	 * @param isCaseSensitive
	 * @param isCreatable
	 * @param isUpdateable
	 * @param allowQuery
	 * @param isAllowSort
	 * @param relatedName
	 * @param referenceName
	 * @param attributes
	 */
	public FieldMetadata(int id, String name, String label, String path,
			String typeName, int length, int scale, int maxLength,
			int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreatable, boolean isUpdateable, boolean allowQuery,
			boolean isAllowSort, String relatedName, String referenceName,
			List<String> attributes) {
		this(id, name, label, path, null, typeName, null, length, scale,
				maxLength, precision, displaySize, ListUtil.packFlags(isNillable,
						isDefaultable, isCaseSensitive, isCreatable,
						isUpdateable, allowQuery, isAllowSort), relatedName,
				referenceName, StringPairTable.createFromList(attributes));
	}

	/**
	 * The base constructor; fetch path and fetch type are not stored. A scale
	 * of 0 becomes 1 for lengths -2 and -3.
	 * 
	 * @param id
	 * @param name
	 * @param label
	 * @param path
	 * @param fetchPath
	 * @param typeName
	 * @param fetchType
	 * @param length
	 * @param scale
	 * @param maxLength
	 * @param precision
	 * @param displaySize
	 * @param flags
	 * @param relatedName
	 * @param referenceName
	 * @param attributes
	 */
	protected FieldMetadata(int id, String name, String label, String path,
			final String fetchPath, String typeName, final String fetchType,
			int length, int scale, int maxLength, int precision,
			int displaySize, byte flags, String relatedName,
			String referenceName, StringPairTable attributes) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.path = path;
		this.typeName = typeName;
		this.length = length;
		// Scale is cast to a byte, so values outside -128..127 wrap, e.g. 200 becomes -56.
		this.scale = (byte) ((length == -2 ||
				length == -3) && scale == 0 ? 1
				: scale);

		this.maxLength = maxLength;
		this.precision = precision;
		this.displaySize = displaySize;
		this.flags = flags;
		this.relatedName = relatedName;
		this.referenceName = referenceName;
		this.attributes = attributes;
	}

	/**
	 * Copies the given metadata; its attributes are combined with the given
	 * table.
	 * 
	 * @param fm
	 * @param wantedAttributes
	 */
	public static FieldMetadata withAttributes(FieldMetadata fm,
			final Hashtable wantedAttributes) {
		return new FieldMetadata(fm.id, fm.name, fm.label, fm.path, null,
				fm.typeName, null, fm.length, fm.scale, fm.maxLength,
				fm.precision, fm.displaySize, fm.flags, fm.relatedName,
				fm.referenceName, StringPairTable.removeMatchingFrom(
						fm.attributes, wantedAttributes));
	}

	/**
	 * Creates metadata with the given values and the attributes of fm.
	 */
	public static FieldMetadata copyWith(final FieldMetadata fm, int id,
			String name, String label, String path, String alternativePath,
			String typeName, String alternativeTypeName, int length, int scale,
			int maxLength, int precision, int displaySize,
			boolean isNillable, boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreateable, boolean isUpdateable, boolean isQueryable,
			boolean isSortable, String relatedName, String referenceName) {
		// The attributes table of fm is shared; the alternative path and type name are not stored.
		return new FieldMetadata(id, name, label, path, alternativePath,
				typeName, alternativeTypeName, length, scale, maxLength,
				precision, displaySize,
				ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreateable, isUpdateable, isQueryable, isSortable),
				relatedName, referenceName, fm.attributes);
	}

	/**
	 * Creates metadata with the given values and attributes.
	 */
	public static FieldMetadata create(int id, String name, String label,
			String path, String typeName, int length, int scale, int maxLength,
			int precision, int displaySize, boolean isNillable,
			boolean isDefaultable, boolean isCaseSensitive,
			boolean isCreateable, boolean isUpdateable, boolean isQueryable,
			boolean isSortable, String relatedName, String referenceName,
			StringPairTable properties) {
		return new FieldMetadata(id, name, label, path, null, typeName, null,
				length, scale, maxLength, precision, displaySize,
				ListUtil.packFlags(isNillable, isDefaultable, isCaseSensitive,
						isCreateable, isUpdateable, isQueryable, isSortable),
				relatedName, referenceName, properties);
	}

	/**
	 * Returns a copy for the given case mode: mode 0 copies as is; when bit 1
	 * is set, name, label, path and type name are upper-cased; otherwise they
	 * are left null.
	 */
	public static FieldMetadata withCase(final FieldMetadata fm, int caseMode) {
		if (fm == null)
			return null;
		if (caseMode == 0) {
			// Mode 0 keeps the original case and values.
			return fm.copy();
		}

		String fieldName = null;
		String fieldType = null;
		String fieldLabel = null;
		String fieldPath = null;

		// Any nonzero mode with bit 1 clear, e.g. 2, leaves name, label, path and type name null
		// in the copy.
		if ((caseMode & 1) > 0) {
			fieldName = fm.getName();
			fieldLabel = fm.getLabel();
			fieldPath = fm.getPath();
			fieldType = fm.getTypeName();
			if (fieldName != null)
				fieldName = fieldName.toUpperCase();
			if (fieldLabel != null)
				fieldLabel = fieldLabel.toUpperCase();
			if (fieldPath != null)
				fieldPath = fieldPath.toUpperCase();
			if (fieldType != null)
				fieldType = fieldType.toUpperCase();
		}

		// Id, sizes, scale, flags, related names and attributes are carried over unchanged.
		return new FieldMetadata(fm.id, fieldName, fieldLabel, fieldPath, null,
				fieldType, null, fm.length, fm.scale, fm.maxLength,
				fm.precision, fm.displaySize, fm.flags, fm.relatedName,
				fm.referenceName, fm.attributes);
	}

	/**
	 * Copies the given metadata with a new id.
	 */
	public static FieldMetadata withId(final FieldMetadata fm, int id) {
		return new FieldMetadata(id, fm.name, fm.label, fm.path, null,
				fm.typeName, null, fm.length, fm.scale, fm.maxLength,
				fm.precision, fm.displaySize, fm.flags, fm.relatedName,
				fm.referenceName, fm.attributes);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Always null.
	 */
	public String getNullValue() {
		return null;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Always null.
	 */
	public String getExtraType() {
		return null;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return this.scale;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getPrecision() {
		return precision;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public String getSystemDataType() {
		return resolve("SystemDataType");
	}

	public String getDescription() {
		return resolve("description");
	}

	public boolean isNillable() {
		return (flags & 0x20) != 0;
	}

	public boolean isDefaultable() {
		return (flags & 0x40) != 0;
	}

	public boolean isCaseSensitive() {
		return (flags & 1) != 0;
	}

	public boolean isCreateable() {
		return (flags & 2) != 0;
	}

	public boolean isUpdateable() {
		return (flags & 4) != 0;
	}

	public boolean isFilterable() {
		return (flags & 8) != 0;
	}

	public boolean isSortable() {
		return (flags & 0x10) != 0;
	}

	public String getRelatedName() {
		return relatedName;
	}

	public String getReferenceName() {
		return referenceName;
	}

	@Override
	public String resolve(String name) {
		// SystemDataType and description are read through this lookup too.
		return StringPairTable.lookup(attributes, name);
	}

	/**
	 * Gets all possible properties names.
	 */
	@Override
	public String[] listNames() {
		return StringPairTable.toArray(attributes);
	}

	/**
	 * Make a copy of current FieldMetadata object
	 * 
	 * @return FieldMetadata object
	 */
	public FieldMetadata copy() {
		// Shallow: the copy shares this object's attributes table.
		return new FieldMetadata(id, name, label, path, null, typeName, null,
				length, scale, maxLength, precision, displaySize, flags,
				relatedName, referenceName, attributes);
	}

	StringPairTable getAttributeMap() {
		return attributes;
	}
	
	List<String> getAttributeList() {
		// Null when the field has no attributes.
		return attributes == null ? null : attributes.mergePairs();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns copy(), so the attributes are shared and no CloneNotSupportedException is
		// thrown.
		return this.copy();
	}

}
