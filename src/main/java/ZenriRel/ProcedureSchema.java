package ZenriRel;

// A script found by ProcedureLookup: its file name and either its text (the built-in catalog) or its file (the Location folder).
public class ProcedureSchema {
	private final String name;
	private final String text;
	private final String path;

	ProcedureSchema(String name, String text, String path) {
		this.name = name;
		this.text = text;
		this.path = path;
	}

	FileLoader load() throws ApiException3 {
		if (path != null) {
			FileLoader loader = new FileLoader(path);
			loader.load();
			return loader;
		}
		FileLoader loader = new FileLoader(null);
		loader.initialize(null, name, text, null, null);
		return loader;
	}
}
