package ZenriRel;

class NamedItem {

	// The name of the item.
	private String name;
	
	
	// Constructs and returns a new NamedItem.
	public NamedItem() {
	}

	// Returns the name of the item.
	public String getName() {
		return name;
	}
	
}
