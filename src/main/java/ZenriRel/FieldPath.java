package ZenriRel;

import java.util.ArrayList;

// A dotted SOQL name (object, relationship chain and field) with its optional alias; a trailing _QueryAll on the root marks a queryAll FROM.
class FieldPath {
  private static final String QUERY_ALL_SUFFIX = "_queryall";

  public final String[] path;
  public final String alias;
  public final boolean queryAll;

  public FieldPath(ArrayList<String> parts, String alias) {
    this.path = parts.toArray(new String[parts.size()]);
    this.alias = alias;
    boolean all = false;
    if (path.length > 0 && path[0] != null && path[0].length() > QUERY_ALL_SUFFIX.length()
        && Strings.normalize(path[0]).endsWith(QUERY_ALL_SUFFIX)) {
      path[0] = path[0].substring(0, path[0].length() - QUERY_ALL_SUFFIX.length());
      all = true;
    }
    this.queryAll = all;
  }

  public String getFieldName() {
    return path.length == 0 ? null : path[path.length - 1];
  }

  @Override
  public String toString() {
    String name = Strings.join(".", path);
    return alias == null ? name : name + " " + alias;
  }
}
