package ZenriRel;

import java.util.ArrayList;

// Keeps a copy of each record a reader hands over (the fields of a described object), for the caller to write out after the call.
public class RecordCollector implements Listener {
	private final ArrayList<ConfigMap> rows = new ArrayList<ConfigMap>();

	public RecordCollector(ChildRelationships relationships) {
	}

	protected boolean accept(ConfigMap record) {
		return true;
	}

	@Override
	public void onRecord(ApiRequest request) {
		ConfigMap record = new ConfigMap(request.getValues());
		if (accept(record)) {
			rows.add(record);
		}
	}

	public ArrayList<ConfigMap> getRows() {
		return rows;
	}
}
