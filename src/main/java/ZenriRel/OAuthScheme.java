package ZenriRel;

// An OAuth authentication scheme: its name, whether the user signs in through a browser, and the connection property that locates its stored settings.
public class OAuthScheme {
	private final String name;
	private final boolean interactive;
	private final String settingsLocationProperty;

	public OAuthScheme(String name, boolean interactive, String settingsLocationProperty) {
		this.name = name;
		this.interactive = interactive;
		this.settingsLocationProperty = settingsLocationProperty;
	}

	public String getName() {
		return name;
	}
}
