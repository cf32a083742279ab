package ZenriRel;

class S3Url {

	public static final String[]	PREFIXES	= { "s3://" };
	private final String			bucket;
	private final String			key;

	private S3Url(final String bucket, final String key) {
		this.bucket = bucket;
		this.key = key;
	}

	/**
	 * The prefix is searched anywhere in the normalized string, and a missing prefix throws
	 * ApiException3. The text after it splits at its first slash, so bucket/dir/file.txt gives
	 * bucket "bucket" and key "dir/file.txt"; text with no slash is all bucket, with an empty key.
	 */
	public static S3Url parse(final String url) throws Exception {
		final String spec = Strings.normalize(url);
		int pos = -1;
		for (int i = 0; i < PREFIXES.length; i++) {
			final int k = spec.indexOf(Strings.normalize(PREFIXES[i]));
			if (k != -1) {
				pos = k + PREFIXES[i].length();
				break;
			}
		}
		if (pos == -1) {
			throw new ApiException3("S3Url", "Invalid S3 Url: " + url);
		}
		String path = url.substring(pos);
		final int k = path.indexOf('/');
		if (k == -1) {
			return new S3Url(path, "");
		}
		final String bucket = path.substring(0, k);
		path = path.substring(k + 1);
		return new S3Url(bucket, path);
	}

	public String getBucket() {
		return bucket;
	}

	public String getKey() {
		return key;
	}

	public static boolean startsWithAnyPrefix(final String url, final String[] prefixes) {
		for (int i = 0; i < prefixes.length; i++) {
			final String link = Strings.normalize(url);
			final String pref = Strings.normalize(prefixes[i]);
			if (link.startsWith(pref)) {
				if (link.length() > pref.length()) {
					return true;
				}
			}

		}
		return false;
	}
}
