package ZenriRel;

/**
 * KeyPair whose third base argument is fixed at 3.
 */
public class SizedKeyPair extends KeyPair
{
	/**
	 * Initialize a name-entry pair.
	 */
	public SizedKeyPair(final Object nm, final Object ms) {
		// The third base argument is always 3. Only the name and the entry vary.
		super(nm, ms, 3);
	}
}
