package ZenriRel;

// The rsb:first tag inside rsb:call: its body runs before the first row.
public class HeaderNode extends CallBodyNode {
	static final ProviderNames NAMES = new ProviderNames("first", "rsb:first", "api:first", "arc:first");

	public HeaderNode(TagElement element) throws LocatedException {
		super(element, NAMES);
	}
}
