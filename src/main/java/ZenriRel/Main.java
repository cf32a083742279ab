package ZenriRel;

// Starts the driver's connection dialog; the optional argument is a jdbc:salesforce: URL.
public class Main {
	public static void main(String[] args) {
		new ConnectionDialog(LocalizationRegistry.DEFAULT_LANGUAGE, args.length > 0 ? args[0] : null).show();
	}
}
