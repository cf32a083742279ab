package ZenriRel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// A growable byte buffer with text views (UTF-8); index-taking text operations use character positions.
public class Stopwatch {

  private byte[] data = new byte[64];
  private int count = 0;

  public void clear() {
    count = 0;
  }

  public void reset() {
    clear();
  }

  public int length() {
    return count;
  }

  public void set(String text) {
    clear();
    append(text);
  }

  public void set(byte[] bytes) {
    clear();
    if (bytes != null) {
      appendBytes(bytes, bytes.length);
    }
  }

  public void setText(String text) {
    set(text);
  }

  public void setValue(String text) {
    set(text);
  }

  public void setBytes(byte[] bytes) {
    set(bytes);
  }

  public String value() {
    return new String(data, 0, count, StandardCharsets.UTF_8);
  }

  public String getValue() {
    return value();
  }

  public String getText() {
    return value();
  }

  @Override
  public String toString() {
    return value();
  }

  public byte[] getRaw() {
    return Arrays.copyOf(data, count);
  }

  public byte[] getContent() {
    return getRaw();
  }

  public boolean isSame(byte[] bytes) {
    return bytes != null && Arrays.equals(getRaw(), bytes);
  }

  public boolean equals(String text) {
    return text != null && text.equals(value());
  }

  public boolean matchesText(String text) {
    return equals(text);
  }

  public boolean contains(String text) {
    return value().contains(text);
  }

  public boolean endsWith(String text) {
    return value().endsWith(text);
  }

  public int indexOf(char c) {
    return value().indexOf(c);
  }

  public int lastIndexOf(char c) {
    return value().lastIndexOf(c);
  }

  public String substringFrom(int start) {
    return value().substring(start);
  }

  public void append(String text) {
    if (text != null) {
      byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
      appendBytes(bytes, bytes.length);
    }
  }

  public void append(char c) {
    append(String.valueOf(c));
  }

  public void append(byte[] bytes, int length) {
    appendBytes(bytes, length);
  }

  public void appendText(String text) {
    append(text);
  }

  public void write(String text) {
    append(text);
  }

  public void appendLong(long value) {
    append(Long.toString(value));
  }

  public void appendEncoded(String text) {
    if (text == null) {
      return;
    }
    try {
      append(URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public void appendByte(byte b) {
    ensure(count + 1);
    data[count++] = b;
  }

  public void appendBytes(byte[] bytes, int length) {
    ensure(count + length);
    System.arraycopy(bytes, 0, data, count, length);
    count += length;
  }

  public void format(String pattern, Object[] args) {
    set(String.format(pattern, args));
  }

  public void trim() {
    set(value().trim());
  }

  public void normalize() {
    set(value().trim().replace('\\', '/'));
  }

  public void replace(String target, String replacement) {
    set(value().replace(target, replacement));
  }

  public void keepRange(int start, int end) {
    set(value().substring(start, end));
  }

  public void removeFirst(int length) {
    set(value().substring(length));
  }

  public void deleteBefore(int index) {
    removeFirst(index);
  }

  public void urlDecode() {
    try {
      set(URLDecoder.decode(value(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private void ensure(int capacity) {
    if (capacity > data.length) {
      data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
    }
  }
}
