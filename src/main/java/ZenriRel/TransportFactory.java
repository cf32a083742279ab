package ZenriRel;

import java.util.Hashtable;

// Makes the HTTP exchange for call settings; an error answer's fault text, found at the settings' fault XPath, becomes the error message.
public final class TransportFactory {
	private TransportFactory() {
	}

	public static BaseEdiHandler create(HttpRequestSettings settings) throws ApiException3 {
		BaseEdiHandler handler = new BaseEdiHandler(null, settings, null, true);
		if (!Strings.isEmpty(settings.getFaultXPath())) {
			Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
			errorPaths.put("errormessagepath", new String[] { settings.getFaultXPath().replaceAll("/[^/:]+:", "/") });
			handler.setPaths(errorPaths);
		}
		return handler;
	}
}
