package ZenriRel;

// Reads a Bulk API job response (JSON, or XML when the format says so): the object at a path, or each item of an array there, becomes the request's current row and goes to the listener.
public class JobResponseHandler {
	private final ApiRequest request;
	private JobListener listener;
	private boolean async;
	private boolean rawOutput;
	private boolean strict = true;
	private String format = "json";

	public JobResponseHandler(ApiRequest request) {
		this.request = request;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setListener(JobListener listener) {
		this.listener = listener;
	}

	public void setRawOutput(boolean rawOutput) {
		this.rawOutput = rawOutput;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void process(String body, String path) throws ApiException3 {
		if (rawOutput) {
			request.getCurrentRow().put("response", body);
			emit();
			return;
		}
		if (Strings.equalsIgnoreCase(format, "xml")) {
			DeployRequest parser = new DeployRequest(request);
			parser.setStrict(strict);
			parser.setRecordPath(path);
			parser.setListener(new Listener() {
				@Override
				public void onRecord(ApiRequest record) throws ApiException3 {
					emit();
				}
			});
			parser.characters(body.toCharArray(), 0, body.length());
			parser.finish();
			return;
		}
		JsonReader reader = new JsonReader();
		reader.setText(body);
		try {
			reader.parse();
		} catch (RuntimeException e) {
			if (strict) {
				throw RteExceptions.dataSourceException(e);
			}
			return;
		}
		if (!reader.hasPath(path)) {
			return;
		}
		reader.moveTo(path);
		if (reader.getNodeType() == JsonReader.ARRAY) {
			int count = reader.getChildCount();
			for (int i = 1; i <= count; i++) {
				reader.moveTo(path + "/[" + i + "]");
				fill(reader);
			}
		} else {
			fill(reader);
		}
	}

	private void fill(JsonReader reader) throws ApiException3 {
		ConfigMap row = request.getCurrentRow();
		for (int i = 0; i < reader.getChildCount(); i++) {
			row.put(reader.getChildName(i), reader.getChildValue(i));
		}
		emit();
	}

	private void emit() throws ApiException3 {
		if (async && listener != null) {
			listener.processRequest(request);
		} else {
			request.commitRow();
		}
	}
}
