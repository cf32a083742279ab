/*
 * Pairs a public count, starting at zero, with a public names array, starting empty.
 */
package ZenriRel;

class NameTally {
	public int count;
	public String[] names;
	
	NameTally() {
		this.count = 0;
		this.names = new String[0];
	}
}
