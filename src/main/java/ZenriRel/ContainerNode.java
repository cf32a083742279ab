package ZenriRel;

// The names of the rsb:try tag, whose body may hold rsb:catch and rsb:finally.
public class ContainerNode {
	static final ProviderNames NAMES = new ProviderNames("try", "rsb:try", "api:try", "arc:try");
}
