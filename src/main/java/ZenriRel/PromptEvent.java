package ZenriRel;

// A catalog and name entered in the prompt dialog; carries back whether running them succeeded.
public class PromptEvent {
	private final String catalog;
	private final String name;
	private boolean success;
	private String error;

	public PromptEvent(String catalog, String name) {
		this.catalog = catalog;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getName() {
		return name;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
