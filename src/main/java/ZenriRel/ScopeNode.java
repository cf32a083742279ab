package ZenriRel;

// The names of the rsb:script tag, the root of a script, whose body may hold rsb:finally.
public class ScopeNode {
	static final ProviderNames NAMES = new ProviderNames("script", "rsb:script", "api:script", "arc:script");
}
