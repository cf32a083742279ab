package ZenriRel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

// The query string of a URL, absolute or relative, read parameter by parameter.
public class UrlQuery {
    private final String query;

    public UrlQuery(String url) {
        int q = url == null ? -1 : url.indexOf('?');
        String rest = q < 0 ? "" : url.substring(q + 1);
        int hash = rest.indexOf('#');
        this.query = hash < 0 ? rest : rest.substring(0, hash);
    }

    public String getParameter(String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (decode(key).equals(name)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
