package ZenriRel;

// Runs the procedure chosen in the procedure picker.
public interface ProfileSelectionListener {
	void onExecute(SelectionEvent e);
}
