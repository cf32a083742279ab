package ZenriRel;

// Event receiver of an archive component that also supplies the password of an encrypted entry.
interface PasswordListener extends EventSource {
	void requestPassword(int index, String[] password);
}
