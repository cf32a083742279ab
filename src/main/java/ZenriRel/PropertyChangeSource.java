package ZenriRel;

// Shows the description of the row selected in a property table: a category name, or a property by its name.
public interface PropertyChangeSource {
	void showDescription(boolean isName, String text);
}
