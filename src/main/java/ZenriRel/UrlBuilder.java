package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Parses a URL into scheme, host, port, path segments and query, lets callers change them and builds it back.
public class UrlBuilder {
  private String scheme;
  private String userInfo;
  private String host;
  private int port = -1;
  private final List<String> segments = new ArrayList<String>();
  private boolean trailingSlash;
  private final List<String[]> query = new ArrayList<String[]>();
  private String fragment;

  public UrlBuilder() {
  }

  public UrlBuilder(String url) {
    if (url == null || url.trim().isEmpty())
      throw new IllegalArgumentException("The URL is empty.");
    String rest = url.trim();
    int hash = rest.indexOf('#');
    if (hash >= 0) {
      fragment = rest.substring(hash + 1);
      rest = rest.substring(0, hash);
    }
    int q = rest.indexOf('?');
    if (q >= 0) {
      parseQuery(rest.substring(q + 1));
      rest = rest.substring(0, q);
    }
    int sep = rest.indexOf("://");
    if (sep <= 0)
      throw new IllegalArgumentException("The URL " + url + " has no scheme.");
    scheme = rest.substring(0, sep);
    rest = rest.substring(sep + 3);
    int slash = rest.indexOf('/');
    String authority = slash >= 0 ? rest.substring(0, slash) : rest;
    String path = slash >= 0 ? rest.substring(slash) : "";
    int at = authority.lastIndexOf('@');
    if (at >= 0) {
      userInfo = authority.substring(0, at);
      authority = authority.substring(at + 1);
    }
    int colon = authority.lastIndexOf(':');
    if (colon >= 0 && authority.indexOf(']', colon) < 0) {
      String p = authority.substring(colon + 1);
      authority = authority.substring(0, colon);
      if (!p.isEmpty()) {
        try {
          port = Integer.parseInt(p);
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("The URL " + url + " has an invalid port: " + p);
        }
      }
    }
    if (authority.isEmpty())
      throw new IllegalArgumentException("The URL " + url + " has no host.");
    host = authority;
    setPath(path);
  }

  private void parseQuery(String text) {
    for (String pair : text.split("&")) {
      if (pair.isEmpty())
        continue;
      int eq = pair.indexOf('=');
      query.add(eq >= 0 ? new String[] {pair.substring(0, eq), pair.substring(eq + 1)} : new String[] {pair, null});
    }
  }

  public UrlBuilder copy() {
    UrlBuilder c = new UrlBuilder();
    c.scheme = scheme;
    c.userInfo = userInfo;
    c.host = host;
    c.port = port;
    c.segments.addAll(segments);
    c.trailingSlash = trailingSlash;
    for (String[] pair : query)
      c.query.add(pair.clone());
    c.fragment = fragment;
    return c;
  }

  public UrlBuilder setScheme(String scheme) {
    this.scheme = scheme;
    return this;
  }

  public UrlBuilder setHost(String host) {
    this.host = host;
    return this;
  }

  public String getHost() {
    return host;
  }

  public UrlBuilder setPort(int port) {
    this.port = port;
    return this;
  }

  public int getPort() {
    return port;
  }

  public UrlBuilder setPath(String path) {
    segments.clear();
    trailingSlash = false;
    if (path == null)
      return this;
    for (String s : path.split("/"))
      if (!s.isEmpty())
        segments.add(s);
    trailingSlash = path.length() > 1 && path.endsWith("/");
    return this;
  }

  public String getPath() {
    if (segments.isEmpty())
      return null;
    return "/" + String.join("/", segments) + (trailingSlash ? "/" : "");
  }

  public UrlBuilder addPathSegments(String[] parts) {
    for (String part : parts) {
      if (part == null)
        continue;
      for (String s : part.split("/"))
        if (!s.isEmpty())
          segments.add(s);
    }
    trailingSlash = false;
    return this;
  }

  public UrlBuilder addQuery(String name, String value) {
    query.add(new String[] {name, value});
    return this;
  }

  public String getQuery(String name) {
    for (String[] pair : query)
      if (pair[0].equals(name))
        return pair[1];
    return null;
  }

  public String build(boolean encode) {
    StringBuilder sb = new StringBuilder();
    if (scheme != null)
      sb.append(scheme).append("://");
    if (userInfo != null)
      sb.append(userInfo).append('@');
    if (host != null)
      sb.append(host);
    if (port > 0)
      sb.append(':').append(port);
    for (String s : segments)
      sb.append('/').append(encode ? Strings.urlEncode(s).replace("+", "%20") : s);
    if (trailingSlash && !segments.isEmpty())
      sb.append('/');
    for (int i = 0; i < query.size(); i++) {
      String[] pair = query.get(i);
      sb.append(i == 0 ? '?' : '&').append(encode ? Strings.urlEncode(pair[0]) : pair[0]);
      if (pair[1] != null)
        sb.append('=').append(encode ? Strings.urlEncode(pair[1]) : pair[1]);
    }
    if (fragment != null)
      sb.append('#').append(fragment);
    return sb.toString();
  }

  public static String build(OAuthState record, ApiRequest request, boolean encode) throws ApiException3 {
    String authorizeUrl = record.get("OAuthAuthorizationUrl");
    if (Strings.isEmpty(authorizeUrl))
      authorizeUrl = OAuthUrls.getAuthorizeUrl(record.get("LoginURL"), Strings.toBoolean(record.get("UseSandbox"), false));
    UrlBuilder url = new UrlBuilder(authorizeUrl).addQuery("response_type", "code")
        .addQuery("client_id", record.get("oauth_client_id")).addQuery("redirect_uri", record.get("callback_url"));
    if (!Strings.isEmpty(request.getInput("Scope")))
      url.addQuery("scope", request.getInput("Scope"));
    if (!Strings.isEmpty(request.getInput("State")))
      url.addQuery("state", request.getInput("State"));
    if (record.hasPkceVerifier())
      url.addQuery("code_challenge", record.getPkceChallenge()).addQuery("code_challenge_method", "S256");
    return url.build(encode);
  }

  @Override
  public String toString() {
    return build(false);
  }
}
