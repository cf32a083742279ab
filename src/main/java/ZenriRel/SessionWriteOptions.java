package ZenriRel;

// How a destination session writes: inside a transaction, and rolled back when a statement fails.
public class SessionWriteOptions {
	public boolean transaction;
	public boolean rollback;
}
