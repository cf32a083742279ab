package ZenriRel;

import java.nio.charset.StandardCharsets;

// Conversions between text and its UTF-8 bytes, and of bytes carried one per char (ISO-8859-1).
public class ByteConverter {
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(int value) {
        return toBytes(Integer.toString(value));
    }

    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String toText(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    public static String wrap(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String decode(String byteText) {
        return byteText == null ? null : new String(byteText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
