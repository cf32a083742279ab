package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

// Builds a connection string "name=value;..." from properties, quoting values that need it; properties without a value are left out.
public class ConnectionStringBuilder {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String name, String value) {
		if (Strings.isNullOrEmpty(name)) {
			return;
		}
		values.put(name, value);
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (Strings.isNullOrEmpty(entry.getValue())) {
				continue;
			}
			sb.append(entry.getKey()).append('=').append(ConfigParser.quoteValue(entry.getValue())).append(';');
		}
		return sb.toString();
	}
}
