package ZenriRel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// A MySQL character set by its MySQL name: the Java charset that encodes it and the most bytes one character takes.
final class CharsetInfo {
  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
  private static final Map<String, CharsetInfo> BY_NAME = new HashMap<String, CharsetInfo>();

  static {
    add("utf8", "UTF-8", 3);
    add("utf8mb3", "UTF-8", 3);
    add("utf8mb4", "UTF-8", 4);
    add("latin1", "windows-1252", 1);
    add("latin2", "ISO-8859-2", 1);
    add("latin5", "ISO-8859-9", 1);
    add("latin7", "ISO-8859-13", 1);
    add("ascii", "US-ASCII", 1);
    add("binary", "ISO-8859-1", 1);
    add("greek", "ISO-8859-7", 1);
    add("hebrew", "ISO-8859-8", 1);
    add("koi8r", "KOI8-R", 1);
    add("koi8u", "KOI8-U", 1);
    add("cp1250", "windows-1250", 1);
    add("cp1251", "windows-1251", 1);
    add("cp1256", "windows-1256", 1);
    add("cp1257", "windows-1257", 1);
    add("cp850", "IBM850", 1);
    add("cp866", "IBM866", 1);
    add("ucs2", "UTF-16BE", 2);
    add("utf16", "UTF-16BE", 4);
    add("utf16le", "UTF-16LE", 4);
    add("utf32", "UTF-32BE", 4);
    add("sjis", "Shift_JIS", 2);
    add("cp932", "windows-31j", 2);
    add("ujis", "EUC-JP", 3);
    add("eucjpms", "EUC-JP", 3);
    add("euckr", "EUC-KR", 2);
    add("gb2312", "GB2312", 2);
    add("gbk", "GBK", 2);
    add("gb18030", "GB18030", 4);
    add("big5", "Big5", 2);
  }

  private final String javaName;
  private final int blockSize;

  private CharsetInfo(String javaName, int blockSize) {
    this.javaName = javaName;
    this.blockSize = blockSize;
  }

  private static void add(String name, String javaName, int blockSize) {
    BY_NAME.put(name, new CharsetInfo(javaName, blockSize));
  }

  public static CharsetInfo forName(String name) {
    return name == null ? null : BY_NAME.get(name.trim().toLowerCase(Locale.ROOT));
  }

  public Charset getCharset() {
    return Charset.forName(javaName);
  }

  public int getBlockSize() {
    return blockSize;
  }
}
