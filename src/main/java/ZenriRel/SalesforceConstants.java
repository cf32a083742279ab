/*
 * Holds two fixed string lists: suffixes such as "__c" and "__r", and the picklist and
 * multipicklist type names.
 */
package ZenriRel;

public final class SalesforceConstants {
	public static final String[] CUSTOM_SUFFIXES;
	public static final String[] PICKLIST_TYPES;
	
	static {
		CUSTOM_SUFFIXES = new String[] { "__c", "__s", "__r", "__pc", "__pr" };
		PICKLIST_TYPES = new String[] { "picklist", "multipicklist" };
	}
}
