/*
 * Holds one provider's names for the rsb, api and arc schemes, plus a default name and aliases. It
 * resolves a qualified name from a scheme, taking the scheme from the text before the first colon
 * and defaulting to rsb.
 */
package ZenriRel;

public class ProviderNames
{
  public ProviderNames(String defaultName, String rsbName, String apiName, String arcName, String ... aliases)
  {
    this.defaultName = null;

    this.rsbName = null;

    this.apiName = null;

    this.arcName = null;

    this.aliases = null;
    this.defaultName = defaultName;
    this.rsbName = rsbName;
    this.apiName = apiName;
    this.arcName = arcName;
    this.aliases = aliases;
  }

  private String defaultName;
  private String rsbName;
  private String apiName;
  private String arcName;
  private String[] aliases;

  public String resolveName(ProviderRef nameInfo)
  {
    // With no ref or an empty scheme, rsb is used. An unknown scheme gives scheme:defaultName. A
    // known scheme whose stored name is empty falls back to the ref's name, e.g. api with no
    // apiName and ref name Orders gives api:Orders.
    String scheme = "rsb";
    if ((nameInfo != null) && (!StringUtils.isEmpty(nameInfo.getScheme())))
      scheme = nameInfo.getScheme();
    String fullName = null;
    if ("rsb".equals(scheme))
      fullName = rsbName;
    else if ("api"
      .equals(scheme))
      fullName = apiName;
    else if ("arc"
      .equals(scheme))
      fullName = arcName;
    else {
      fullName = scheme + ":" + defaultName;
    }
    if (StringUtils.isEmpty(fullName)) {
      fullName = scheme + ":" + (
        nameInfo == null ? defaultName : nameInfo.getName());
    }
    return fullName;
  }

  public String resolveNameForScheme(String scheme) {
    // Unlike resolveName, an empty stored name is returned as is, with no fallback.
    scheme = schemeOf(scheme);
    String fullName = null;
    if ("rsb".equals(scheme))
      fullName = rsbName;
    else if ("api"
      .equals(scheme))
      fullName = apiName;
    else if ("arc"
      .equals(scheme))
      fullName = arcName;
    else {
      fullName = scheme + ":" + defaultName;
    }
    return fullName;
  }

  public boolean matches(String name)
  {
    if (name == null)
      return false;
    // Case-insensitive substring match on the default name or any alias; null gives false.
    if (StringUtils.containsIgnoreCase(name, defaultName))
      return true;
    if (aliases != null) {
      for (int i = 0; 
        i < aliases.length; 
        i++) {
        if (StringUtils.containsIgnoreCase(name, aliases[i])) return true; 
      }
    }
    return false;
  }

  public static String schemeOf(String name) {
    String scheme = "rsb";
    if (!StringUtils.isEmpty(name)) {
      int index = name.indexOf(':');
      // A colon at index 0 is ignored, so :x and x both give rsb, while arc:x gives arc.
      if (index > 0)
        scheme = name.substring(0, index);
    }
    return scheme;
  }

  public static boolean hasKnownScheme(String name) { return (name != null) && ((name.startsWith("rsb:")) || (name.startsWith("api:")) || (name.startsWith("arc:"))); }

  public static String qualify(String scheme, String name)
  {
    // Null or empty names come back unchanged.
    if (StringUtils.isEmpty(name))
      return name;
    scheme = schemeOf(scheme);
    return scheme + ":" + name;
  }

  public static void registerSchemes(SchemeRegistry registry) {
    if (registry == null)
      return;
    registry.addScheme("rsb:");
    registry.addScheme("api:");
    registry.addScheme("arc:");
  }
}
