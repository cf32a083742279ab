package ZenriRel;

/**
 * A {@link PropertyStore} with an optional {@link PropertySource}.
 */
public class BulkRecordAdapter extends PropertyStore {
	public BulkRecordAdapter() {
		// Without a column metadata sink the store gets a null source.
		this(null);
	}

	public BulkRecordAdapter(ColumnMetadataSink source) {
		super(source);
	}
}
