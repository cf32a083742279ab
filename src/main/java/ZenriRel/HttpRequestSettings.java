package ZenriRel;

// The settings of one HTTP call made for a session: a request plus the XPath of the fault text an error answer carries.
public class HttpRequestSettings extends RequestInfo {
	private String faultXPath;

	public HttpRequestSettings(PropertyMap properties, Logger logger) {
		super(properties, logger);
	}

	public String getFaultXPath() {
		return faultXPath;
	}

	public void setFaultXPath(String faultXPath) {
		this.faultXPath = faultXPath;
	}
}
