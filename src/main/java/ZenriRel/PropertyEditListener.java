package ZenriRel;

// Told when the user changes the value of a connection property in a property table.
public interface PropertyEditListener {
	void onValueChanged(String name, String value);
}
