package ZenriRel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

// Text, byte and encoding helpers; format codes: 0 none, 1 base64, 6 MD5, 8 hex, 14 base64url.
public class StringUtil2 {

  private static final int FORMAT_NONE = 0;
  private static final int FORMAT_BASE64 = 1;
  private static final int FORMAT_MD5 = 6;
  private static final int FORMAT_HEX = 8;
  private static final int FORMAT_BASE64URL = 14;

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean isNullOrEmpty(String value) {
    return isEmpty(value);
  }

  public static boolean isEmptyString(String value) {
    return isEmpty(value);
  }

  public static boolean isBlank(String value) {
    return value == null || value.trim().length() == 0;
  }

  public static boolean textEquals(String first, String second) {
    return first == null ? second == null : first.equals(second);
  }

  public static boolean equalsIgnoreCase(String first, String second) {
    return first == null ? second == null : first.equalsIgnoreCase(second);
  }

  public static boolean nameMatches(String name, String expected) {
    if (name == null || expected == null) {
      return name == expected;
    }
    return normalize(name).equalsIgnoreCase(normalize(expected));
  }

  public static String normalize(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '-' && c != '_' && c != ' ' && c != '/') {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static boolean matchesPattern(String value, String pattern) {
    if (value == null || pattern == null) {
      return false;
    }
    return matchesAt(value, 0, pattern, 0);
  }

  private static boolean matchesAt(String value, int v, String pattern, int p) {
    while (p < pattern.length()) {
      char c = pattern.charAt(p);
      if (c == '*') {
        for (int i = v; i <= value.length(); i++) {
          if (matchesAt(value, i, pattern, p + 1)) {
            return true;
          }
        }
        return false;
      }
      if (v >= value.length() || (c != '?' && c != value.charAt(v))) {
        return false;
      }
      v++;
      p++;
    }
    return v == value.length();
  }

  public static String substring(String value, int start) {
    return value.substring(start);
  }

  public static String substring(String value, int start, int end) {
    return value.substring(start, end);
  }

  public static String trimChars(String value, char[] chars) {
    if (value == null) {
      return null;
    }
    int start = 0;
    int end = value.length();
    while (start < end && contains(chars, value.charAt(start))) {
      start++;
    }
    while (end > start && contains(chars, value.charAt(end - 1))) {
      end--;
    }
    return value.substring(start, end);
  }

  public static String trimEnd(String value, char[] chars) {
    if (value == null) {
      return null;
    }
    int end = value.length();
    while (end > 0 && contains(chars, value.charAt(end - 1))) {
      end--;
    }
    return value.substring(0, end);
  }

  private static boolean contains(char[] chars, char c) {
    for (char each : chars) {
      if (each == c) {
        return true;
      }
    }
    return false;
  }

  public static String[] split(String value, String delimiter) {
    return split(value, delimiter, false, false);
  }

  public static String[] split(String value, String delimiter, boolean trim) {
    return split(value, delimiter, trim, false);
  }

  public static String[] split(String value, String delimiter, boolean trim, boolean skipEmpty) {
    List<String> parts = new ArrayList<String>();
    if (value == null) {
      return new String[0];
    }
    int start = 0;
    while (true) {
      int idx = delimiter.length() == 0 ? -1 : value.indexOf(delimiter, start);
      String part = idx < 0 ? value.substring(start) : value.substring(start, idx);
      if (trim) {
        part = part.trim();
      }
      if (!skipEmpty || part.length() > 0) {
        parts.add(part);
      }
      if (idx < 0) {
        break;
      }
      start = idx + delimiter.length();
    }
    return parts.toArray(new String[0]);
  }

  public static long parseLong(String value) {
    return Long.parseLong(value.trim());
  }

  public static long parseHexLong(String value) {
    return Long.parseLong(value.trim(), 16);
  }

  public static int parseHex(String value) {
    return Integer.parseInt(value.trim(), 16);
  }

  public static String toIdString(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String hash(String value) {
    return fromBytes(transform(FORMAT_HEX, transform(FORMAT_MD5, toBytes(value))));
  }

  public static byte[] toBytes(String value) {
    return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] toBytes(String value, Charset charset) {
    return value == null ? new byte[0] : value.getBytes(charset == null ? StandardCharsets.UTF_8 : charset);
  }

  public static byte[] toBytes(String value, String charset) {
    return toBytes(value, isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
  }

  public static byte[] toBytes(long value, int length) {
    byte[] result = new byte[length];
    for (int i = length - 1; i >= 0; i--) {
      result[i] = (byte) (value & 0xFF);
      value >>>= 8;
    }
    return result;
  }

  public static byte[] intToBytes(int value) {
    return toBytes(value, 4);
  }

  public static byte[] intToBytes(int value, int length) {
    return toBytes(value, length);
  }

  public static int toInt(byte[] data, int offset, int length) {
    int result = 0;
    for (int i = 0; i < length; i++) {
      result = (result << 8) | (data[offset + i] & 0xFF);
    }
    return result;
  }

  public static byte[] getBytes(String value) {
    return toBytes(value);
  }

  public static byte[] stringToBytes(String value) {
    return toBytes(value);
  }

  public static byte[] toMessageBytes(String value) {
    return toBytes(value);
  }

  public static byte[] j(String value) {
    return toBytes(value);
  }

  public static String fromBytes(byte[] data) {
    return data == null ? "" : new String(data, StandardCharsets.UTF_8);
  }

  public static String fromBytesRange(byte[] data, int offset, int length) {
    return new String(data, offset, length, StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] data) {
    return fromBytes(data);
  }

  public static String toText(byte[] data) {
    return fromBytes(data);
  }

  public static byte[] encode(String value, String charset) {
    return toBytes(value, charset);
  }

  public static String decode(byte[] data, String charset) {
    if (data == null) {
      return "";
    }
    return new String(data, isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
  }

  public static String encode(int format, String value) {
    return fromBytes(transform(format, toBytes(value)));
  }

  public static byte[] encode(int format, byte[] data, int offset, int length, boolean lowerCase) {
    byte[] result = transform(format, copyRange(data, offset, length));
    if (lowerCase && format == FORMAT_HEX) {
      return toBytes(fromBytes(result).toLowerCase());
    }
    return result;
  }

  public static byte[] transform(int format, byte[] data) {
    switch (format) {
      case FORMAT_NONE:
        return copyBytes(data);
      case FORMAT_BASE64:
        return Base64.getEncoder().encode(data);
      case FORMAT_MD5:
        return digest("MD5", data);
      case FORMAT_HEX:
        return toBytes(toHex(data));
      case FORMAT_BASE64URL:
        return Base64.getUrlEncoder().withoutPadding().encode(data);
      default:
        throw new IllegalArgumentException("Unsupported encoding format: " + format);
    }
  }

  public static byte[] decode(int format, byte[] data) {
    switch (format) {
      case FORMAT_NONE:
        return copyBytes(data);
      case FORMAT_BASE64:
        return Base64.getMimeDecoder().decode(data);
      case FORMAT_HEX:
        return fromHexString(fromBytes(data));
      case FORMAT_BASE64URL:
        return Base64.getUrlDecoder().decode(fromBytes(data).trim().replace("=", ""));
      default:
        throw new IllegalArgumentException("Unsupported decoding format: " + format);
    }
  }

  private static byte[] digest(String algorithm, byte[] data) {
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String encodeBase64(byte[] data) {
    return Base64.getUrlEncoder().encodeToString(data);
  }

  public static String toHex(byte[] data) {
    if (data == null) {
      return "";
    }
    char[] chars = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      chars[i * 2] = HEX[(data[i] >> 4) & 0x0F];
      chars[i * 2 + 1] = HEX[data[i] & 0x0F];
    }
    return new String(chars);
  }

  public static String toHexString(byte[] data) {
    return toHex(data);
  }

  public static byte[] fromHexString(String value) {
    if (value == null) {
      return new byte[0];
    }
    String hex = value.trim();
    if (hex.length() % 2 != 0) {
      hex = "0" + hex;
    }
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++) {
      int high = Character.digit(hex.charAt(i * 2), 16);
      int low = Character.digit(hex.charAt(i * 2 + 1), 16);
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("Invalid hex string: " + value);
      }
      result[i] = (byte) ((high << 4) | low);
    }
    return result;
  }

  public static byte[] copyBytes(byte[] data) {
    return data == null ? null : data.clone();
  }

  public static byte[] copyBytes(byte[] data, int offset, int length) {
    return copyRange(data, offset, length);
  }

  public static byte[] copyRange(byte[] data, int offset, int length) {
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  public static byte[] copyOfRange(byte[] data, int offset, int length) {
    return copyRange(data, offset, length);
  }

  public static byte[] copyOf(int length, byte[] data) {
    return padOrTruncate(length, data);
  }

  public static byte[] padOrTruncate(int length, byte[] data) {
    return data == null ? new byte[length] : Arrays.copyOf(data, length);
  }

  public static byte[] concat(byte[] first, byte[] second) {
    byte[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  public static boolean bytesEqual(byte[] first, byte[] second) {
    return Arrays.equals(first, second);
  }

  public static boolean areEqual(byte[] first, byte[] second) {
    return bytesEqual(first, second);
  }
}
