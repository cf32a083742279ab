/*
 * Builds the client side of HTTP Digest authentication. parseChallenge reads the server's
 * challenge into fields, and setCredentials and setRequest supply the user and request data.
 * toHeaderValue then assembles the Authorization value and calls computeResponse for the hash.
 * reset clears only the challenge state, while clear also drops the credentials and request data,
 * so one object can answer repeated challenges for the same user.
 */
package ZenriRel;

class DigestAuth
{
  private String realm = "";
  private String qop = "";
  private String nonce = "";
  private String opaque = "";
  private String algorithm = "";
  private String cnonce = "";
  /**
   * The nonce count. toHeaderValue increments it before every header, so the first header after a
   * challenge carries 1.
   */
  private int nc = 0;

  private String username = "";
  private String password = "";
  private String uri = "";
  private String method = "";
  private byte[] entitybody = new byte[0];

  public void reset()
  {
    this.realm = "";
    this.qop = "";
    this.nonce = "";
    this.opaque = "";
    // reset, not the field initializer, makes MD5 the algorithm, so a new object already reports
    // MD5 before any challenge arrives.
    this.algorithm = "MD5";
    this.nc = 0;
    this.cnonce = "";
  }

  public void clear()
  {
    reset();
    this.username = "";
    this.password = "";
    this.uri = "";
    this.method = "";
    this.entitybody = new byte[0];
  }

  public DigestAuth()
  {
    clear();
  }

  public void setCredentials(String username, String password)
  {
    this.username = username;
    this.password = password;
  }

  public void setRequest(String method, String uri, byte[] entitybody)
  {
    this.method = method;
    this.uri = uri;
    this.entitybody = entitybody;
    // A null body becomes an empty array, so auth-int hashing and later reads never see null.
    if (this.entitybody == null) {
      this.entitybody = new byte[0];
    }
  }

  public void parseChallenge(String challenge)
  {
    reset();

    this.qop = extractParam(challenge, "qop");
    this.algorithm = extractParam(challenge, "algorithm");
    // A challenge with no algorithm parameter is treated as MD5.
    if (this.algorithm.length() == 0) {
      this.algorithm = "MD5";
    }
    this.realm = extractParam(challenge, "realm");
    this.nonce = extractParam(challenge, "nonce");
    this.opaque = extractParam(challenge, "opaque");

    if (this.qop.length() > 0)
    {
      // Only the first of "auth" or "auth-int" is kept, so "auth-int,auth" gives "auth-int". A
      // list with neither leaves qop empty, which selects the response form without nc, cnonce and
      // qop.
      String[] qopOptions = StringUtil2.split(this.qop, ",", true);
      this.qop = "";
      for (int i = 0; i < qopOptions.length; i++) {
        if ((qopOptions[i].equals("auth")) || (qopOptions[i].equals("auth-int")))
        {
          this.qop = qopOptions[i]; break;
        }
      }

    }

    // A cnonce starting with "*" is kept across challenges
    if ((this.qop.length() > 0) && (!this.cnonce.startsWith("*")))
    {
      // The client nonce hashes the challenge fields together with the current time, and nc
      // restarts at 0 for the new nonce.
      this.cnonce = (this.qop + this.algorithm + this.realm + this.nonce + this.opaque + System.currentTimeMillis());
      this.cnonce = md5Hex(6, this.cnonce);
      this.nc = 0;
    }
  }

  public String computeResponse()
  {
    int hashAlgorithm = -1;

    String clientNonce = this.cnonce;
    if (clientNonce.startsWith("*")) {
      clientNonce = clientNonce.substring(1);
    }

    String ha1Input = "";
    if (this.algorithm.startsWith("MD5")) {
      hashAlgorithm = 6;ha1Input = this.username + ":" + this.realm + ":" + this.password;
      if (this.algorithm.equals("MD5-sess")) {
        // For MD5-sess, HA1 is the hash of user:realm:password, followed by the nonce and client
        // nonce, and that string is hashed again on the next line.
        ha1Input = md5Hex(hashAlgorithm, ha1Input) + ":" + this.nonce + ":" + clientNonce;
      }
      ha1Input = md5Hex(hashAlgorithm, ha1Input);
    }

    String ha2Input = this.method + ":" + this.uri;
    if (this.qop.equalsIgnoreCase("auth-int")) {
      ha2Input = ha2Input + ":" + md5Hex(hashAlgorithm, StringUtil2.bytesToString(this.entitybody));
    }
    String digestInput = this.nonce + ":";
    if (this.qop.length() > 0) {
      // nc is encoded here exactly as toHeaderValue encodes it, so the hashed count matches the
      // one sent in the header.
      String nonceCount = StringUtil2.bytesToString(StringUtil2.transform(8, StringUtil2.intToBytes(this.nc, 4)));
      digestInput = digestInput + nonceCount + ":" + clientNonce + ":" + this.qop + ":";
    }
    digestInput = digestInput + md5Hex(hashAlgorithm, ha2Input);

    // The response is the hash of HA1, ":", nonce, ":", then nc:cnonce:qop: when qop is set, then
    // the hash of HA2.
    String response = md5Hex(hashAlgorithm, ha1Input, digestInput);

    return response;
  }

  public String toHeaderValue()
  {
    // Without a username or a parsed nonce, no header can be built, so the result is the empty
    // string.
    if ((this.username.length() == 0) || (this.nonce.length() == 0)) {
      return "";
    }
    StringBuffer header = new StringBuffer("Digest username=\"" + this.username + "\"");
    header.append(", realm=\"" + this.realm + "\"");
    if (this.qop.length() > 0) {
      header.append(", qop=\"" + this.qop + "\"");
    }
    header.append(", algorithm=\"" + this.algorithm + "\"");
    header.append(", uri=\"" + this.uri + "\"");
    header.append(", nonce=\"" + this.nonce + "\"");

    // The pre-increment comes before computeResponse below, so the hash and the header use the
    // same count.
    byte[] nonceCount = StringUtil2.transform(8, StringUtil2.intToBytes(++this.nc, 4));
    header.append(", nc=" + StringUtil2.bytesToString(nonceCount));

    String clientNonce = this.cnonce;
    if (clientNonce.startsWith("*")) {
      clientNonce = clientNonce.substring(1);
    }
    header.append(", cnonce=\"" + clientNonce + "\"");

    String response = computeResponse();
    header.append(", response=\"" + response + "\"");

    if (this.opaque.length() > 0) {
      header.append(", opaque=\"" + this.opaque + "\"");
    }
    return header.toString();
  }

  /**
   * Finds name= in the header and returns its value, dropping one pair of surrounding quotes. A
   * comma ends the value only outside quotes. For example, qop="auth,auth-int", nonce="n" gives
   * auth,auth-int for qop, and a value that runs to the end, like nonce="n", gives n. A missing
   * parameter returns "".
   */
  private static String extractParam(String header, String name)
  {
    int quoteDepth = 0;
    int end = -1;
    int index = header.indexOf(name + "=");
    if (index == -1) {
      return "";
    }
    int start = index + (name.length() + 1);
    // This skips the opening quote and sets quoteDepth to 1, so commas are ignored until the
    // closing quote brings it back to 0.
    if (header.charAt(start) == '"')
      start += ++quoteDepth;
    for (int pos = start; (end == -1) && (pos < header.length()); pos++) {
      switch (header.charAt(pos)) {
      case ',':
        if (quoteDepth == 0) end = pos;
        if ((end > 0) && (header.charAt(end - 1) == '"')) end--; break;
      case '"':
        quoteDepth--;
      }
    }

    if (end == -1) {
      end = header.length();
      if ((end > start) && (header.charAt(end - 1) == '"')) end--;
    }
    return header.substring(start, end);
  }

  private static String md5Hex(int hashAlgorithm, String value)
  {
    byte[] data = StringUtil2.stringToBytes(value);

    data = StringUtil2.transform(hashAlgorithm, data);

    return StringUtil2.bytesToString(StringUtil2.transform(8, data));
  }

  /**
   * Joins the two parts with ":" before hashing, as the Digest formulas need.
   */
  private static String md5Hex(int hashAlgorithm, String first, String second)
  {
    return md5Hex(hashAlgorithm, first + ":" + second);
  }
}
