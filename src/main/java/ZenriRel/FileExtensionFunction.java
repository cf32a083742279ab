package ZenriRel;

public class FileExtensionFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(String url, String[] args) throws ParseException {
		//If the string was null or empty, return an empty string.
		if(StringUtils.isNullOrEmpty(url)){
			return "";
		}
		String path = (new UrlPathFunction()).extractPath(url, null);
		//Returns file extension
		int idx = path.lastIndexOf('.');
		// The result keeps the leading dot. A dot before the last slash, as in "/a.b/c", means
		// there is no extension.
		return idx < 0 || idx < path.lastIndexOf('/') ? "" : path.substring(idx);
	}
}
