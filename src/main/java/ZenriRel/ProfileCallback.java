package ZenriRel;

// Told how a procedure run or prompt started from the data model panel ended, and the catalog it ran in.
public interface ProfileCallback {
	void setSuccess(boolean success);

	void setError(String error);

	void setResult(String catalog);
}
