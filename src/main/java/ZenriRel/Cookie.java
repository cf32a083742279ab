package ZenriRel;

import java.util.Vector;

/**
 * Represents an HTTP cookie.
 */
public class Cookie extends Message {

  /**
   * The cookie name.
   */
  private String name;

  /**
   * The cookie value.
   */
  private String value;

  /**
   * The expires field.
   */
  private String expires;

  /**
   * The domain.
   */
  private String domain;

  /**
   * The path.
   */
  private String path;

  /**
   * The secure flag.
   */
  private boolean secure;

  /**
   * HttpOnly flag; the shorter constructors default it to true.
   */
  private boolean httpOnly;

  /**
   * Parses the HTTP header and creates a cookie instance.
   *
   * @param value
   *            The value to parse.
   * @return A cookie instance.
   */
  public static Cookie parse(final String value) {
    // The first token is taken as name=value, and the remaining tokens are looked up as
    // attributes. Returns null when the header yields no tokens.
    final Vector c = HeaderToken.parseAll(value);
    if (c.size() > 0) {
      final HeaderToken item = (HeaderToken) c.elementAt(0);
      final String name = item.getName();
      final String v = item.getValue();
      final String expires = HeaderToken.find(c, "expires");
      final String domain = HeaderToken.find(c, "domain");
      final String path = HeaderToken.find(c, "path");
      final boolean secure = HeaderToken.has(c, "secure");
      final boolean httpOnly = HeaderToken.has(c, "httponly");
      return new Cookie(name, v, expires, domain, path, secure, httpOnly);
    }
    return null;
  }

  /**
   * Creates a new cookie.
   */
  public Cookie() {
    // Defaults: empty strings for every text field, not secure, HttpOnly on.
    this("", "", "", "", "", false, true);
  }

  /**
   * Creates a new cookie.
   *
   * @param name The cookie name.
   * @param value The cookie value.
   */
  public Cookie(final String name, final String value) {
    this(name, value, "", "", "", false, true);
  }

  /**
   * Creates a new cookie.
   *
   * @param name The cookie name.
   * @param value The cookie value.
   * @param expires The expires field.
   * @param domain The domain.
   * @param path The path.
   * @param secure The secure flag.
   * @param httpOnly The HttpOnly flag.
   */
  public Cookie(final String name, final String value, final String expires, final String domain,
      final String path, final boolean secure, final boolean httpOnly) {
    super();
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = secure;
    this.httpOnly = httpOnly;
  }

  public String getName() {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }

  public String getExpires() {
    return this.expires;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getPath() {
    return this.path;
  }

  public boolean isSecure() {
    return this.secure;
  }

  public boolean isHttpOnly() {
    return this.httpOnly;
  }

  @Override
  public boolean equals(final Object o) {
    // A String argument matches on name alone. Two cookies are equal when name, domain and path
    // match; value, expiry and flags are ignored.
    if (o instanceof String) {
      return this.name.equals(o);
    } else if (o instanceof Cookie) {
      final Cookie c = (Cookie) o;
      return this.name.equals(c.name) && this.domain.equals(c.domain) && this.path.equals(c.path);
    } else {
      return super.equals(o);
    }
  }

  @Override
  public int hashCode() {
    // Hashes the name only, which is consistent with both forms of equals above.
    return this.name.hashCode();
  }

  @Override
  public String toString() {
    // Gives only name=value without attributes; name "id" with value "7" gives "id=7".
    return this.name + "=" + this.value;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // All fields are immutable strings or booleans, so the copy may share them.
    return super.clone();
  }
}
