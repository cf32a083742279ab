package ZenriRel;

import java.util.Map;

// A procedure chosen in the procedure picker with its parameter values; carries back whether the run succeeded.
public class SelectionEvent {
	private final String name;
	private final Map<String, String> parameters;
	private boolean success;
	private String error;

	public SelectionEvent(String name, Map<String, String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParameters() {
		return parameters;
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
