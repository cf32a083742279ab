package ZenriRel;

// The rsb:last tag inside rsb:call: its body runs after the last row.
public class FooterNode extends CallBodyNode {
	static final ProviderNames NAMES = new ProviderNames("last", "rsb:last", "api:last", "arc:last");

	public FooterNode(TagElement element) throws LocatedException {
		super(element, NAMES);
	}
}
