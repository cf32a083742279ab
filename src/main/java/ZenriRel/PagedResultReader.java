package ZenriRel;

import java.util.Arrays;
import java.util.List;

// Runs one handler request and gives its first row, sending it again (up to MaximumRequestRetries) when it fails; subclasses rewind their input in nextPage.
class PagedResultReader {
	protected final BindOptions settings;
	protected final ApiRequest request;
	private ActionHandler handler;
	private PropertyMap input;

	public PagedResultReader(BindOptions settings, ApiRequest request) {
		this.settings = settings;
		this.request = request;
	}

	public ConfigMap execute(ActionHandler handler, PropertyMap input) throws ApiException3 {
		this.handler = handler;
		this.input = input;
		int retries = RetryPolicy.getMaxRetries((ProviderApi) settings);
		for (int attempt = 0; ; attempt++) {
			try {
				List<ConfigMap> rows = nextPage();
				return rows.isEmpty() ? null : rows.get(0);
			} catch (Exception e) {
				if (attempt >= retries) {
					throw RteExceptions.wrap(e);
				}
			}
		}
	}

	public List<ConfigMap> nextPage() throws Exception {
		return Arrays.asList(request.execute(handler, input));
	}
}
