package ZenriRel;

// The name and email entered to install a trial licence, and whether the installation failed.
public class TrialRequest {
	private final String name;
	private final String email;
	private boolean failed;

	public TrialRequest(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isFailed() {
		return failed;
	}
}
