package ZenriRel;

import java.util.ArrayList;

// Maps the columns of temporary-table rows onto the fields of the target object: field metadata, relationship paths (Rel__r.Field) and polymorphic lookups (Field, FieldType, FieldExternalFieldName).
public class PolymorphicFieldMapper {
	public final String[] names;
	public final String[] labels;
	public final ColumnDef[] columns;
	public final String[][] relationshipPaths;
	public final boolean[] polymorphicFlags;
	public final int[] indices;
	public final ArrayList<PolymorphicLink> polymorphicFields = new ArrayList<PolymorphicLink>();

	public PolymorphicFieldMapper(RowCursor cursor, SelectQuery query, ProviderApi connection) throws ApiException3 {
		String objectName = query.getSource().getName();
		DescribeResult describe = ConfigParser.describe(connection, objectName);
		boolean stripNames = SalesforceQueryBase.isDisplayNamesEnabled(connection)
				|| Strings.toBoolean(connection.getProperty("StripCustomSuffix"), false);
		int count = cursor.getColumnCount();
		names = new String[count];
		labels = new String[count];
		columns = new ColumnDef[count];
		relationshipPaths = new String[count][];
		polymorphicFlags = new boolean[count];
		indices = new int[count];
		for (int i = 0; i < count; i++) {
			String name = cursor.getColumnName(i + 1);
			names[i] = name;
			indices[i] = i + 1;
			if (Strings.equalsIgnoreCase(name, "ExternalIdColumn")) {
				labels[i] = "externalidcolumn";
				continue;
			}
			int dot = name.indexOf('.');
			boolean qualified = dot > 0 && Strings.equalsIgnoreCase(name.substring(0, dot), objectName);
			String field = qualified ? name.substring(dot + 1) : name;
			if (describe.hasField(field, null)) {
				columns[i] = describe.getField(field);
				labels[i] = SalesforceQueryBase.resolveInternalName(stripNames, describe, field);
			} else {
				labels[i] = name;
				if (dot > 0 && dot < name.length() - 1 && !qualified) {
					relationshipPaths[i] = new String[] {name.substring(0, dot), name.substring(dot + 1)};
				}
			}
		}
		for (int i = 0; i < count; i++) {
			if (columns[i] == null || !Strings.toBoolean(columns[i].resolve("IsPolymorphic"), false)) {
				continue;
			}
			int typeIndex = indexOf(names[i] + "Type");
			int externalIdIndex = indexOf(names[i] + "ExternalFieldName");
			if (typeIndex < 0 || externalIdIndex < 0) {
				continue;
			}
			polymorphicFlags[i] = true;
			polymorphicFlags[typeIndex] = true;
			polymorphicFlags[externalIdIndex] = true;
			polymorphicFields.add(new PolymorphicLink(typeIndex, externalIdIndex, i, columns[i].resolve("RelationShipName")));
		}
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.length; i++) {
			if (Strings.equalsIgnoreCase(names[i], name)) {
				return i;
			}
		}
		return -1;
	}
}
