package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

// Helpers for script and template loading: names, keys, paths and resources.
public class LoaderUtil {

  private static final String DEFAULT_SEPARATORS = ",";

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  public static String lower(String value) {
    return value == null ? null : value.toLowerCase(Locale.ROOT);
  }

  public static boolean isInteger(String value) {
    if (isBlank(value)) {
      return false;
    }
    try {
      Integer.parseInt(value.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static int toInt(String value) {
    return isInteger(value) ? Integer.parseInt(value.trim()) : 0;
  }

  public static AttributeName parseAttribute(String text, boolean ignoreCase) {
    return AttributeName.parse(text, ignoreCase);
  }

  public static AttributeName parseAttribute(String text) {
    return AttributeName.parse(text, false);
  }

  public static String c(String operationName) {
    if (isBlank(operationName)) {
      return null;
    }
    for (int i = 1; i < operationName.length(); i++) {
      if (Character.isUpperCase(operationName.charAt(i))) {
        return lower(operationName.substring(0, i)) + "ops." + lower(operationName.substring(i));
      }
    }
    return null;
  }

  public static byte[] toBytes(RsbItem item) {
    return ByteConverter.toBytes(serialize(item));
  }

  public static String serialize(RsbItem item) {
    StringBuilder sb = new StringBuilder();
    for (Object k : item.listKeys("*:*", false)) {
      String key = (String) k;
      Vector values = item.lookupValues(key, false);
      if (values == null) {
        continue;
      }
      for (Object v : values) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        sb.append(encodeKey(key)).append('=').append(v == null ? "" : encodeKey(v.toString()));
      }
    }
    return sb.toString();
  }

  public static FieldMapping findMapping(String attributeName) {
    if (isBlank(attributeName)) {
      return null;
    }
    String name = attributeName.trim();
    int colon = name.indexOf(':');
    if (colon < 0) {
      return new FieldMapping(null, name);
    }
    if (colon == 0 || colon == name.length() - 1) {
      return null;
    }
    return new FieldMapping(name.substring(0, colon), name.substring(colon + 1));
  }

  public static String normalizeName(String name) {
    return name == null ? null : name.trim();
  }

  public static String normalizeKey(String key) {
    return key == null ? null : lower(key.trim());
  }

  public static String toLookupKey(String url) {
    if (url == null) {
      return null;
    }
    int query = url.indexOf('?');
    return normalizeKey(query < 0 ? url : url.substring(0, query));
  }

  public static String encodeKey(String key) {
    try {
      return URLEncoder.encode(key, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String toErrorCode(String description) {
    if (isBlank(description)) {
      return "Error";
    }
    StringBuilder sb = new StringBuilder();
    for (char c : description.trim().toCharArray()) {
      sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '_' ? c : '_');
    }
    return sb.toString();
  }

  public static String resolveName(String name, RsbItem parameters) throws ApiException3 {
    int query = name == null ? -1 : name.indexOf('?');
    if (query < 0) {
      return name;
    }
    for (String pair : name.substring(query + 1).split("&")) {
      int eq = pair.indexOf('=');
      if (pair.length() > 0 && parameters != null) {
        parameters.putValue(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return name.substring(0, query);
  }

  public static Executable loadOperation(ExecutionContext context, String providerName, String operationName) throws ApiException3 {
    final ActionHandler action = new ComponentLoader().loadOperation(operationName, context);
    return new Executable() {
      @Override
      public void execute(ExecutionContext ctx, boolean mergeIn) throws ApiException3 {
        final NodeVisitor2 receiver = ctx.popVisitor();
        final RsbItem out = ctx.getOutputItem();
        final RsbItem base = RsbItem.deepCopy(out, false);
        try {
          ctx.invokeAction(action, null, null, null, new NodeVisitor2() {
            @Override
            public void visit(ExecutionContext c, RsbItem row) throws ParseException {
              c.popVisitor();
              try {
                out.assignFrom(base, false);
                out.mergeFrom(row, false);
                if (receiver != null) {
                  receiver.visit(c, out);
                }
              } finally {
                c.pushVisitor(this);
              }
            }
          });
        } finally {
          if (receiver != null) {
            ctx.pushVisitor(receiver);
          }
        }
      }
    };
  }

  public static String nameOf(ActionHandler action) {
    return action == null ? null : action.getOperationName();
  }

  public static int parseProtocols(String protocols) {
    if (isBlank(protocols)) {
      return -1;
    }
    if (isInteger(protocols)) {
      return toInt(protocols);
    }
    int mask = 0;
    for (String name : split(protocols, ",")) {
      String p = name.toUpperCase(Locale.ROOT).replace(" ", "").replace("V", "");
      if (p.equals("SSL2") || p.equals("SSL2.0")) {
        mask |= 0x0C;
      } else if (p.equals("SSL3") || p.equals("SSL3.0")) {
        mask |= 0x30;
      } else if (p.equals("TLS1") || p.equals("TLS1.0")) {
        mask |= 0xC0;
      } else if (p.equals("TLS1.1")) {
        mask |= 0x300;
      } else if (p.equals("TLS1.2")) {
        mask |= 0xC00;
      } else if (p.equals("TLS1.3")) {
        mask |= 0x3000;
      } else if (p.equals("ALL")) {
        mask |= 0x3FFC;
      } else {
        throw new IllegalArgumentException("Unknown SSL protocol: " + name);
      }
    }
    return mask;
  }

  public static Vector<String> split(String value, String separators) {
    Vector<String> parts = new Vector<String>();
    if (value == null) {
      return parts;
    }
    StringTokenizer tokens = new StringTokenizer(value, separators == null ? DEFAULT_SEPARATORS : separators);
    while (tokens.hasMoreTokens()) {
      String part = tokens.nextToken().trim();
      if (part.length() > 0) {
        parts.add(part);
      }
    }
    return parts;
  }

  public static Vector<String> splitList(String value, String separators) {
    return split(value, separators);
  }

  public static String escapeChars(String value, char[] chars, char escape) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      boolean special = c == escape;
      for (char each : chars) {
        special |= c == each;
      }
      if (special) {
        sb.append(escape);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  public static String escapeXml(String value) {
    return StringUtils.escapeXml(value);
  }

  public static <K, V> Enumeration<K> keysOf(Map<K, V> map) {
    return map == null ? Collections.<K>emptyEnumeration() : Collections.enumeration(map.keySet());
  }

  public static String combinePath(String base, String name) {
    if (isEmpty(base)) {
      return name;
    }
    if (isEmpty(name)) {
      return base;
    }
    if (new File(name).isAbsolute()) {
      return name;
    }
    char last = base.charAt(base.length() - 1);
    if (last == '/' || last == '\\') {
      return base + name;
    }
    return base + File.separator + name;
  }

  public static String fileName(String path) {
    if (path == null) {
      return null;
    }
    int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(idx + 1);
  }

  public static String parentOf(String path) {
    if (path == null) {
      return null;
    }
    int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return idx < 0 ? "" : path.substring(0, idx);
  }

  public static String parentDir(String path) {
    return parentOf(path);
  }

  public static String resolveTilde(Object context, String path) {
    if (path == null) {
      return null;
    }
    int idx = path.indexOf('~');
    if (idx != 0) {
      return path;
    }
    return combinePath(System.getProperty("user.home"), path.substring(idx + 1).replaceFirst("^[/\\\\]+", ""));
  }

  public static String expandTilde(Object context, String path) {
    return resolveTilde(context, path);
  }

  public static String resolvePath(String path) {
    if (path == null) {
      return null;
    }
    return new File(resolveTilde(null, path)).toPath().normalize().toString();
  }

  public static String resolvePath(Object context, String base, String path) {
    if (path == null) {
      return null;
    }
    String expanded = resolveTilde(context, path);
    if (isEmpty(base) || new File(expanded).isAbsolute() || expanded.contains("://")) {
      return expanded.contains("://") ? expanded : resolvePath(expanded);
    }
    return resolvePath(combinePath(base, expanded));
  }

  public static String toCompiledName(String path) {
    String name = path.replace('\\', '/');
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    StringBuilder sb = new StringBuilder();
    for (String part : name.split("/")) {
      if (part.length() == 0 || part.equals(".")) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append('.');
      }
      for (char c : part.toCharArray()) {
        sb.append(Character.isLetterOrDigit(c) ? c : '_');
      }
    }
    return sb.toString();
  }

  public static String readFile(Object context, String path) throws ApiException3 {
    try {
      return new String(Files.readAllBytes(new File(resolvePath(path)).toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ApiException3("LoaderUtil", "Could not read the file [" + path + "]: " + e.getMessage(), e);
    }
  }

  public static String readResource(String path) throws ApiException3 {
    String name = path.replace('\\', '/');
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream in = (loader != null ? loader : LoaderUtil.class.getClassLoader()).getResourceAsStream(name);
    if (in == null) {
      throw new ApiException3("LoaderUtil", "Could not find the resource [" + path + "].");
    }
    return readText(in, path);
  }

  public static String readJarResource(String path) throws ApiException3 {
    int sep = path.indexOf("!/");
    if (sep < 0) {
      return readResource(path);
    }
    String jar = path.startsWith("jar:") ? path.substring(4, sep) : path.substring(0, sep);
    if (jar.startsWith("file:")) {
      jar = jar.substring(5);
    }
    try (JarFile file = new JarFile(jar)) {
      JarEntry entry = file.getJarEntry(path.substring(sep + 2));
      if (entry == null) {
        throw new ApiException3("LoaderUtil", "Could not find the resource [" + path + "].");
      }
      return readText(file.getInputStream(entry), path);
    } catch (IOException e) {
      throw new ApiException3("LoaderUtil", "Could not read the resource [" + path + "]: " + e.getMessage(), e);
    }
  }

  private static String readText(InputStream in, String path) throws ApiException3 {
    try (InputStream source = in) {
      return new String(source.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ApiException3("LoaderUtil", "Could not read the resource [" + path + "]: " + e.getMessage(), e);
    }
  }

  public static PathPair splitPath(ExecutionContext context, String path) {
    String resolved = resolvePath(context, null, path);
    return new PathPair(parentOf(resolved), resolved);
  }

  public static Loader findResource(ExecutionContext context, String path, String basePath) throws ApiException3 {
    String name = path.replace('\\', '/');
    while (name.startsWith("/")) {
      name = name.substring(1);
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if ((loader != null ? loader : LoaderUtil.class.getClassLoader()).getResource(name) == null) {
      return null;
    }
    FileLoader resource = new FileLoader(null);
    resource.initialize(basePath, path, readResource(path), null, null);
    return resource;
  }

  public static Loader findLoader(ExecutionContext context, String path, String basePath, String savePath) throws ApiException3 {
    if (context == null || context.d() == null || isEmpty(savePath)) {
      return null;
    }
    ClassLookup compiled = context.d().a(toCompiledName(savePath), 5);
    if (compiled == null) {
      return null;
    }
    try {
      Loader loader = (Loader) compiled.a.getDeclaredConstructor().newInstance();
      loader.path = path;
      return loader;
    } catch (ReflectiveOperationException e) {
      throw new ApiException3("LoaderUtil", "Could not load the compiled script [" + savePath + "]: " + e.getMessage(), e);
    }
  }
}
