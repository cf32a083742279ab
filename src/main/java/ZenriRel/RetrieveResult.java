package ZenriRel;

import java.util.Vector;

/**
 * Holder for a retrieve outcome. Its strings start empty, not null.
 */
class RetrieveResult {
	
	public String id = "";
	public String status = "";
	public String errorMessage = "";
	public Vector<String> files = new Vector<String>();
	
}
