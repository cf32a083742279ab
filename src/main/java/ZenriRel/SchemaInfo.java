package ZenriRel;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

// A schema of the data source and, for validation, the clauses in which its restricted columns may not appear.
public class SchemaInfo {
	private final String name;
	private final List<Object> allowedList;
	private final Map<ClauseType, List<Object>> clauseLists = new EnumMap<ClauseType, List<Object>>(ClauseType.class);
	private final Hashtable properties;

	public SchemaInfo(String name, List<Object> allowedList, Map<ClauseType, List<Object>> clauseLists, Hashtable properties) {
		this.name = name;
		this.allowedList = allowedList;
		if (clauseLists != null)
			this.clauseLists.putAll(clauseLists);
		this.properties = properties == null ? new Hashtable() : properties;
	}

	public String getName() {
		return name;
	}

	public List<Object> getAllowedList() {
		return allowedList;
	}

	public List<Object> getClauseList(ClauseType type) {
		return clauseLists.get(type);
	}

	public Hashtable getProperties() {
		return properties;
	}
}
