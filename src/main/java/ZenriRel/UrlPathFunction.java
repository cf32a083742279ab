package ZenriRel;

import java.net.URI;

// Takes the path part out of a URL: no scheme, host, query or fragment.
class UrlPathFunction {
    public String extractPath(String url, String[] args) {
        if (url == null || url.length() == 0) {
            return "";
        }
        String path = null;
        try {
            path = new URI(url.trim()).getRawPath();
        } catch (Exception e) {
            path = null;
        }
        if (path != null) {
            return path;
        }
        path = url.trim();
        int cut = indexOfAny(path, "?#");
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        return path;
    }

    private static int indexOfAny(String text, String chars) {
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
