package ZenriRel;

// Supports checking an item for continued validity.

public interface Checkable
{
	/**
	 * Returns the last known status without running a new check.
	 */
	boolean isValid();                      // gets current validity status
	
	boolean check() throws Exception;       // performs check.  Returns the validity value 
}
