package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Collects the rows a procedure's script pushes.
public class ProcedureFrame implements ExecuteOptions {
	private final List<ConfigMap> results = new ArrayList<ConfigMap>();

	@Override
	public void process(ConfigMap row) {
		results.add(row);
	}

	public List<ConfigMap> getResults() {
		return results;
	}
}
