/*
 * Parses a krb5-style Kerberos configuration into public fields: the default realm and KDC DNS
 * lookup flag from [libdefaults], per-realm settings from [realms], domain-to-realm pairs and
 * capath hops. load resets earlier state, reads the lines once with comments and blanks removed,
 * then pulls out each bracketed section and parses its key = value lines. getKdcs and
 * getAdminServer then look realms up by name in the parsed list.
 */
package ZenriRel;

import java.util.Vector;

class Krb5Config {
  public boolean dnsLookupKdc = false;
  public String config = "";
  public String defaultRealm = "";
  /**
   * Each realm entry stores its name in id, its KDC hosts in files, default_domain in status and
   * admin_server in errorMessage.
   */
  public Vector<RetrieveResult> realms = new Vector<RetrieveResult>();
  /**
   * Flat list of alternating pairs: a domain at an even index and its realm at the following odd
   * index.
   */
  public Vector<String> domainRealms = new Vector<String>();
  /**
   * Each entry's label is the opening realm name; values and types hold the key and the value of
   * each hop line, in parallel.
   */
  public Vector<ValueLists> capaths = new Vector<ValueLists>();

  public void load(String config) {
    reset();
    this.config = config;

    // A null or empty path leaves the lists and strings in their reset state.
    if (StringUtil2.isNullOrEmpty(config)) {
      return;
    }
    Vector<String> lines = readLines(config);
    String[] parts;

    // Parse library defaults
    Vector<String> section = getSection(lines, "libdefaults");
    for (int i = 0; i < section.size(); i++) {
      parts = parseLine(section.get(i));
      if (StringUtil2.textEquals(parts[0], "default_realm")) {
        defaultRealm = parts[1];
      } else if (StringUtil2.textEquals(parts[0], "dns_lookup_kdc")) {
        // Only the exact lowercase text true enables lookup; any other value, including TRUE, sets
        // it false.
        dnsLookupKdc = (parts[1].equals("true"));
      }
    }

    // Parse realm details
    section = getSection(lines, "realms");
    RetrieveResult currentRealm = null;
    for (int i = 0; i < section.size(); i++) {
      String line = section.get(i);
      // A lone } closes the current realm block.
      if (line.equals("}")) {
        currentRealm = null;
      } else {
        parts = parseLine(line);
        // A line such as EXAMPLE.COM = { opens a new realm; the keys that follow, up to the
        // closing brace, attach to currentRealm.
        if (StringUtil2.textEquals(parts[1], "{")) {
          currentRealm = new RetrieveResult();
          currentRealm.id = parts[0];
          realms.add(currentRealm);
        } else if (StringUtil2.textEquals(parts[0], "default_domain")) {
          currentRealm.status = parts[1];
        } else if (StringUtil2.textEquals(parts[0], "kdc")) {
          // kdc may repeat; each occurrence is appended, keeping file order.
          currentRealm.files.add(parts[1]);
        } else if (StringUtil2.textEquals(parts[0], "admin_server")) {
          currentRealm.errorMessage = parts[1];
        }
      }
    }

    // Parse domain realms
    section = getSection(lines, "domain_realm");
    for (int i = 0; i < section.size(); i++) {
      parts = parseLine(section.get(i));
      // Example: .example.com = EXAMPLE.COM appends ".example.com" and then "EXAMPLE.COM".
      domainRealms.add(parts[0]);
      domainRealms.add(parts[1]);
    }

    // Parse realm paths
    section = getSection(lines, "capaths");
    ValueLists currentRealmHopPaths = null;
    for (int i = 0; i < section.size(); i++) {
      String line = section.get(i);
      if (line.equals("}")) {
        currentRealmHopPaths = null;
      } else {
        parts = parseLine(line);
        if (StringUtil2.textEquals(parts[1], "{")) {
          currentRealmHopPaths = new ValueLists();
          currentRealmHopPaths.label = parts[0];
          capaths.add(currentRealmHopPaths);
        } else {
          // Example: inside an A.ORG = { block, the line B.ORG = C.ORG adds B.ORG to values and
          // C.ORG to types.
          currentRealmHopPaths.values.add(parts[0]);
          currentRealmHopPaths.types.add(parts[1]);
        }
      }
    }
  }

  public Vector<String> getKdcs(String realm) {
    for (int i = 0; i < realms.size(); i++) {
      // Realm names are compared with textEquals; the first match wins, and its own KDC vector is
      // returned rather than a new one.
      if (StringUtil2.textEquals(realm, realms.get(i).id)) {
        return realms.get(i).files;
      }
    }
    // An unknown realm yields a new empty vector.
    return new Vector<String>();
  }

  public String getAdminServer(String realm) {
    for (int i = 0; i < realms.size(); i++) {
      if (StringUtil2.textEquals(realm, realms.get(i).id)) {
        return realms.get(i).errorMessage;
      }
    }
    // An unknown realm yields an empty string.
    return "";
  }

  public void reset() {
    config = "";
    defaultRealm = "";
    realms.clear();
    domainRealms.clear();
    capaths.clear();
  }

  private Vector<String> readLines(String config) {
    byte[] stream = null;
    try {
      // Any load failure is wrapped in ApiException, aborting the whole load.
      stream = SecurityUtil.loadBytes(config);
    } catch (Exception ex) {
      throw new ApiException(ex);
    }
    // Normalizes CRLF and lone CR to LF, so splitting on newline handles every line-ending style.
    String content = StringUtil2.bytesToString(stream).replace("\r\n", "\n").replace("\r", "\n");
    String[] lines = StringUtil2.split(content, "\n", true, false);
    Vector<String> res = new Vector<String>();
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      // After trimming, lines starting with ; or # are whole-line comments and are dropped along
      // with blank lines.
      if (line.startsWith(";") || line.startsWith("#") || line.length() == 0) {
        continue;
      }
      res.add(line);
    }
    return res;
  }

  /**
   * Returns the lines after the header [block] up to the next line starting with [, headers
   * excluded; only the first matching section is collected, and a missing section yields an empty
   * list.
   */
  private Vector<String> getSection(Vector<String> lines, String block) {
    Vector<String> res = new Vector<String>();
    String line;
    boolean strict = false;
    for (int i = 0; i < lines.size(); i++) {
      line = lines.get(i);

      if (line.startsWith("[")) {
        if (strict) {
          return res; // next section header ends the block
        }
        // Only an exact, case-sensitive header such as [realms] starts collection; [ realms ]
        // would not match.
        strict = line.equals("[" + block + "]");
        if (strict) {
          continue;
        }
      }
      if (strict) {
        res.add(line);
      }
    }
    return res;
  }

  private String[] parseLine(String line) {
    char[] charsToTrim = {' ', '\t'};

    // Splits at the first =, so a value may itself contain =; a line without one aborts the load
    // with error 202.
    int idx = line.indexOf("=");
    if (idx < 0) {
      throw new ApiException(202, "Invalid Krb5 config file: " + line);
    }
    String[] parts = new String[2];
    parts[0] = StringUtil2.trimChars(line.substring(0, idx), charsToTrim);
    parts[1] = StringUtil2.trimChars(line.substring(idx + 1), charsToTrim);

    // Strip trailing comments from the value
    for (int i = 0; i < parts[1].length(); i++) {
      // Example: the value "host1 ; backup" becomes "host1", because the first # or ; anywhere in
      // the value cuts it.
      if (parts[1].charAt(i) == '#' || parts[1].charAt(i) == ';') {
        parts[1] = StringUtil2.trimChars(
          parts[1].substring(0, i), charsToTrim);
        break;
      }
    }

    return parts;
  }
}
