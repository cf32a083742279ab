package ZenriRel;

// Keeps only the record of the one field asked for by name.
public class NamedFieldCollector extends RecordCollector {
	private final String fieldName;

	public NamedFieldCollector(ChildRelationships relationships, String fieldName) {
		super(relationships);
		this.fieldName = fieldName;
	}

	@Override
	protected boolean accept(ConfigMap record) {
		return Strings.equalsIgnoreCase(record.get("name"), fieldName);
	}
}
