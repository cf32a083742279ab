package ZenriRel;

// Runs what was entered in the prompt dialog.
public interface PromptListener {
	void onSubmit(PromptEvent e);
}
