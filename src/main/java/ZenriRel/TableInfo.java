package ZenriRel;

import java.util.List;

// A table or view of the catalog with its extra attributes.
public class TableInfo implements ValueResolver {
	private final String name;
	private final String catalog;
	private final String schema;
	private final String type;
	private final String label;
	private final String description;
	private final String owner;
	private final StringPairTable attributes;

	public TableInfo(String name, String catalog, String schema, String type, String label, String description, String owner, List<String> attributes) {
		this.name = name;
		this.catalog = catalog;
		this.schema = schema;
		this.type = type;
		this.label = label;
		this.description = description;
		this.owner = owner;
		this.attributes = StringPairTable.createFromList(attributes);
	}

	public String getName() {
		return name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	@Override
	public String resolve(String attribute) {
		return StringPairTable.lookup(attributes, attribute);
	}

	@Override
	public String[] listNames() {
		return StringPairTable.toArray(attributes);
	}

	public String getAttribute(String attribute) {
		return resolve(attribute);
	}

	public String getProperty(String attribute) {
		return resolve(attribute);
	}

	public String[] getAttributeNames() {
		return listNames();
	}

	public String getNativeFilters() {
		return resolve("nativefilters");
	}
}
