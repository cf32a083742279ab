package ZenriRel;

// Bulk API 2.0 moves CSV only: a base64 (binary) field needs the zip content types of Bulk API 1.0.
final class BulkApiFieldRules
{
	private BulkApiFieldRules()
	{
	}

	public static boolean requiresV1(FieldMetadata field)
	{
		return field != null && (Strings.equalsIgnoreCase(field.resolve("sf_type"), "base64") || Strings.equalsIgnoreCase(field.resolve("int_DSType"), "xsd:base64Binary"));
	}
}
