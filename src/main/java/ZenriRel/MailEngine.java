package ZenriRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// The settings of a mail session (server, folder, account, signing digest, key store, polling) and the certificates given to it, read and set by name through getValue.
class MailEngine {
	private static final String[] DIGESTS = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5" };

	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<Certificate2> certificates = new ArrayList<Certificate2>();
	boolean bootstrapping;

	MailEngine(MailListener listener, Object target) {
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

	public void setSecure(boolean secure) {
		put("Secure", secure);
	}

	public void setPort(int port) {
		if (port < 0 || port > 65535) {
			throw new ApiException(101, "Port must be between 0 and 65535.");
		}
		put("Port", port);
	}

	public void setUseTls(boolean useTls) {
		put("UseTls", useTls);
	}

	public void setHost(String host) {
		put("Host", host);
	}

	public void setFolder(String folder) {
		put("Folder", folder);
	}

	public void setUser(String user) {
		put("User", user);
	}

	public void setPassword(String password) {
		put("Password", password);
	}

	public void setDebugEnabled(boolean enabled) {
		put("Debug", enabled);
	}

	public void setSender(String sender) {
		put("Sender", sender);
	}

	public void setDigest(String digest) {
		String name = digest == null ? "" : digest.replace("-", "").toUpperCase();
		for (String known : DIGESTS) {
			if (known.equals(name)) {
				put("Digest", known);
				return;
			}
		}
		throw new ApiException(10194, "Unrecognized hash algorithm: " + digest + ".");
	}

	public void setKeyStore(String keyStore) {
		put("KeyStore", keyStore);
	}

	public void setTimeout(int seconds) {
		put("Timeout", nonNegative("Timeout", seconds));
	}

	public void setRetries(int retries) {
		put("Retries", nonNegative("Retries", retries));
	}

	public void setInterval(int seconds) {
		put("Interval", nonNegative("Interval", seconds));
	}

	public void setLogFile(String path) {
		put("LogFile", path);
	}

	public void send(Certificate2 certificate) {
		certificates.add(certificate);
		put("CertificateCount", certificates.size());
	}

	public String getValue(String setting) {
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
