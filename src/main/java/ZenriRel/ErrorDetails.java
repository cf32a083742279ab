package ZenriRel;

import java.util.Hashtable;

// An error to raise with named attributes; exception.code tells the kind of error to those who catch it.
public class ErrorDetails extends ErrorInfo {
	private final Hashtable<String, String> attributes;

	private ErrorDetails(ErrorCategory category, int code, String message, Hashtable<String, String> attributes) {
		super(category, code, message);
		this.attributes = attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public static class Builder {
		private ErrorCategory category;
		private int code;
		private String message;
		private final Hashtable<String, String> attributes = new Hashtable<String, String>();

		public Builder setCode(int code) {
			this.code = code;
			return this;
		}

		public Builder setType(ErrorCategory category) {
			this.category = category;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setAttribute(String name, String value) {
			this.attributes.put(name, value);
			return this;
		}

		public ErrorDetails build() {
			return new ErrorDetails(category, code, message, new Hashtable<String, String>(attributes));
		}
	}
}
