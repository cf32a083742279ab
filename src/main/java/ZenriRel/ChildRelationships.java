package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Collects the child relationships of a described object and gives them as one row of aligned comma-separated lists, as the TableRelationships view reads them.
public class ChildRelationships implements Listener {
	private final List<String> childTables = new ArrayList<String>();
	private final List<String> fields = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private final List<String> cascadeDeletes = new ArrayList<String>();
	private final List<String> deprecated = new ArrayList<String>();

	@Override
	public void onRecord(ApiRequest request) {
		ConfigMap values = request.getValues();
		childTables.add(Strings.valueOrDefault(values.get("childSObject"), ""));
		fields.add(Strings.valueOrDefault(values.get("field"), ""));
		names.add(Strings.valueOrDefault(values.get("relationshipName"), ""));
		cascadeDeletes.add(Strings.valueOrDefault(values.get("cascadeDelete"), "false"));
		deprecated.add(Strings.valueOrDefault(values.get("deprecatedAndHidden"), "false"));
	}

	public ConfigMap getRow(ApiRequest request) {
		ConfigMap row = request.createMap();
		row.put("childtables", String.join(",", childTables));
		row.put("childtableRelatedFields", String.join(",", fields));
		row.put("relationshipnames", String.join(",", names));
		row.put("cascadeDeletes", String.join(",", cascadeDeletes));
		row.put("deprecatedAndHiddens", String.join(",", deprecated));
		return row;
	}
}
