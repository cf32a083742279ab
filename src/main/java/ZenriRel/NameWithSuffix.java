/*
 * Holds a prefix and joins a suffix list with underscores, so ["a","b"] gives "a_b"; a null or
 * empty list leaves suffixes null.
 */
package ZenriRel;

import java.util.ArrayList;

class NameWithSuffix {
  public final String prefix;
  
  public final String suffixes;
  
  public NameWithSuffix(String prefix, ArrayList<String> suffixes) {
    this.prefix = prefix;
    if (suffixes == null || suffixes.size() == 0) {
      this.suffixes = null;
    } else {
      StringBuilder sb = new StringBuilder();
      for (String suffix : suffixes) {
        if (sb.length() > 0)
          sb.append("_"); 
        sb.append(suffix);
      } 
      this.suffixes = sb.toString();
    } 
  }
}
