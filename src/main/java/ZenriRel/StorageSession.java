package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// The settings of an object-storage client session (provider, region, endpoint, proxy, authentication), read and set by name through convertValue.
class StorageSession {
	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<Certificate2> trustedCertificates = new ArrayList<Certificate2>();
	private final Settings proxy = new Settings("Proxy");
	private final Settings auth = new Settings("Auth");
	private byte[] content;
	boolean applyingDefaults;

	// Proxy or authentication settings, kept under their prefix.
	final class Settings {
		private final String prefix;

		Settings(String prefix) {
			this.prefix = prefix;
		}

		public void setType(int type) {
			put(prefix + "Type", type);
		}

		public void setPolicy(int policy) {
			put(prefix + "Policy", policy);
		}

		public void setHost(String host) {
			put(prefix + "Host", host);
		}

		public void setPort(int port) {
			if (port < 0 || port > 65535) {
				throw new ApiException(101, "Port must be between 0 and 65535.");
			}
			put(prefix + "Port", port);
		}

		public void setUsername(String user) {
			put(prefix + "User", user);
		}

		public void setPassword(String password) {
			put(prefix + "Password", password);
		}

		public void setEnabled(boolean enabled) {
			put(prefix + "Enabled", enabled);
		}

		public void setFlags(int flags) {
			put(prefix + "Flags", flags);
		}

		public void setRetries(int retries) {
			put(prefix + "Retries", nonNegative("Retries", retries));
		}

		public void setRealm(String realm) {
			put(prefix + "Realm", realm);
		}
	}

	StorageSession(StorageClient owner, Object receiver) {
	}

	private void put(String name, Object value) {
		settings.put(name, value == null ? "" : value.toString());
	}

	private static int nonNegative(String name, int value) {
		if (value < 0) {
			throw new ApiException(101, name + " cannot be negative.");
		}
		return value;
	}

	public Settings getProxy() {
		return proxy;
	}

	public Settings getAuth() {
		return auth;
	}

	public void setActive(boolean active) {
		put("Active", active);
	}

	public void setName(String name) {
		put("Name", name);
	}

	public String getName() {
		return settings.get("Name");
	}

	public void setSessionName(String name) {
		put("SessionName", name);
	}

	public void setContentId(int id) {
		put("ContentId", id);
	}

	public void setToken(String token) {
		put("Token", token);
	}

	public void setPartCount(int count) {
		put("PartCount", nonNegative("PartCount", count));
	}

	public void setPartNumber(int number) {
		put("PartNumber", nonNegative("PartNumber", number));
	}

	public void setSizeLimit(int limit) {
		put("SizeLimit", nonNegative("SizeLimit", limit));
	}

	public void setServiceKey(String key) {
		put("ServiceKey", key);
	}

	public void setCompressionEnabled(boolean enabled) {
		put("CompressionEnabled", enabled);
	}

	public void setRegion(String region) {
		put("Region", region);
	}

	public void setEndpoint(String endpoint) {
		put("Endpoint", endpoint);
	}

	public void setProvider(int provider) {
		if (provider < 0 || (provider > 12 && provider != 255)) {
			throw new ApiException(101, "Invalid provider: " + provider + ".");
		}
		put("Provider", provider);
	}

	public void setRetryCount(int count) {
		put("RetryCount", nonNegative("RetryCount", count));
	}

	public void setTimeout(int seconds) {
		put("Timeout", nonNegative("Timeout", seconds));
	}

	public void setDefaultBucket(String bucket) {
		put("DefaultBucket", bucket);
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void addOption(Certificate2 certificate) {
		trustedCertificates.add(certificate);
		put("TrustedCertificateCount", trustedCertificates.size());
	}

	public String convertValue(String setting) {
		if (setting == null || setting.trim().length() == 0) {
			throw new ApiException(202, "No setting was named.");
		}
		int eq = setting.indexOf('=');
		if (eq < 0) {
			String value = settings.get(setting.trim());
			if (value == null) {
				throw new ApiException(202, "Unknown setting \"" + setting.trim() + "\".");
			}
			return value;
		}
		settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
		return "";
	}
}
