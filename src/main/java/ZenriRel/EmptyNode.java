package ZenriRel;

// The rsb:else tag inside rsb:call: its body runs when the operation returns no rows.
public class EmptyNode extends CallBodyNode {
	static final ProviderNames NAMES = new ProviderNames("else", "rsb:else", "api:else", "arc:else");

	public EmptyNode(TagElement element) throws LocatedException {
		super(element, NAMES);
	}
}
