package ZenriRel;

// The ExternalBulkInfoColumns setting: the columns a bulk operation reports, or null for the bulk task's own.
public interface BulkInfoColumns {
	FieldMetadata[] getFields();
}
