/*
 * Static helpers that turn strings, byte ranges and streams into encoded, decoded or hex output,
 * mostly writing the result into a Stopwatch target through set, setText or append. Encoding and
 * decoding use a new SignerInfoGenerator for each call: the input is loaded with setDecoded or
 * setEncoded, a format code is set, run(1) or run(2) is invoked, and the other side is read back.
 * encodeBytes and decodeBytes take public format codes 0 to 3, which getEncodingMode maps to
 * internal codes; 0 means a plain copy.
 */
package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EncodingUtils {
    /**
     * Stores whatever getHashAlgorithmName returns, so an unknown type stores that method's
     * fallback.
     */
    public static void setHashAlgorithmType(Stopwatch m, int hashType) {
        m.set(getHashAlgorithmName(hashType));
    }

    /**
     * Throws ApiException 501 naming the feature when ThreadUtil.fipsMode is set; otherwise it has
     * no effect.
     */
    public static void checkFipsAllowed(String feature) {
        if (ThreadUtil.fipsMode)
            throw new ApiException(501, feature + " is not supported in FIPS mode.");
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Maps type codes 0 to 8 to algorithm names; for example 2 gives "SHA256". Any other code
     * falls through to the final return.
     */
    public static String getHashAlgorithmName(int hashType) {
        switch (hashType) {
        case 0:
            return "SHA1";
        case 1:
            return "SHA224";
        case 2:
            return "SHA256";
        case 3:
            return "SHA384";
        case 4:
            return "SHA512";
        case 5:
            return "RIPEMD160";
        case 6:
            return "MD2";
        case 7:
            return "MD5";
        case 8:
            return "MD5SHA1";
        }

        return "";
    }

    /**
     * Only the first size bytes of value are encoded, with code 8, and the text form is written
     * through setText.
     */
    public static void writeDigestBytes(byte[] value, int size, Stopwatch m) {
        m.setText(StringUtil2.toText(
        StringUtil2.encode(8, value, 0, size, true)));
    }

    public static boolean isAlphanumeric(char ch) {
        if (ch >= 'a' && ch <= 'z') return true;
        else if (ch >= 'A' && ch <= 'Z') return true;
        else if (ch >= '0' && ch <= '9') return true;
        else return false;
    }

    /**
     * An odd-length value leaves m unchanged; otherwise its bytes are decoded with code 8 and
     * stored with set.
     */
    public static void writeHex(String value, Stopwatch m) {
        if (value.length() % 2 != 0) return;
        byte[] buffer = StringUtil2.getBytes(value);
        m.set(StringUtil2.decode(8,
            buffer));
    }

    /**
     * Accepts only even-length strings of 0-9, a-f and A-F: "0aF3" passes, "0aF" fails on length
     * and "0g" on the character. An empty string passes because the loop never runs.
     */
    public static boolean isHexString(String value) {
        if (value.length() % 2 != 0) return false;
        for (int i = 0, isz = value.length(); i < isz; ++i) {
            char ch = value.charAt(i);
            boolean result = (ch >= 'a' && ch <= 'f') ||
                (ch >= 'A' && ch <= 'F') ||
                (ch >= '0' && ch <= '9');
            if (!result) return false;
        }
        return true;
    }

    public static void writeBytesFromString(String value, Stopwatch m) {
        byte[] buf = StringUtil2.getBytes(value);
        EncodingUtils.writeTransformed(buf, 0, buf.length, m);
    }

    /**
     * Decoding here is lenient: padding is not required and strict mode is off. An ApiException
     * from run(2) is caught, so m still receives whatever getDecoded returns after a failed run;
     * decodeBytes is the strict counterpart.
     */
    public static void writeTransformed(byte[] value, int start, int size, Stopwatch m) {
        SignerInfoGenerator xform = new SignerInfoGenerator(null, new Object());
        xform.setRequirePadding(false);
        xform.setStrict(false);
        xform.setEncoded(value, start, size);
        xform.setFormat(14);
        try {
            xform.run(2);
        } catch (ApiException ex) {
        }
        m.set(xform.getDecoded());
    }

    public static void writeBase64Encoded(String value, Stopwatch m) {
        byte[] buf = StringUtil2.getBytes(value);
        EncodingUtils.writeBase64Bytes(buf, 0, buf.length, 14, m);
    }

    /**
     * Checks the characters first, so a bad character raises ApiException 502 instead of reaching
     * the lenient decode.
     */
    public static void writeBase64UrlValidated(String candidate, Stopwatch m) {
        if (!EncodingUtils.isBase64UrlChars(candidate))
            throw new ApiException(502, "Invalid character in base64url string.");
        EncodingUtils.writeBytesFromString(candidate, m);
    }

    /**
     * Mirrors writeTransformed in the encode direction, and a failed run(1) is likewise caught.
     * The format is passed through unmapped, so it must already be an internal code such as 14.
     */
    public static void writeBase64Bytes(byte[] value, int start, int count, int format, Stopwatch m) {
        SignerInfoGenerator xform = new SignerInfoGenerator(null, new Object());
        xform.setDecoded(value, start, count);
        xform.setFormat(format);
        try {
            xform.run(1);
        } catch (ApiException ex) {
        }
        m.set(xform.getEncoded());
    }

    /**
     * A null or empty value counts as valid because the loop runs zero times. "ab-_9" passes and
     * "a+b" fails.
     */
    public static boolean isBase64UrlChars(String value) {
        int isz = (value == null) ? 0 : value.length();

        for (int i = 0; i < isz; ++i) {
            char ch = value.charAt(i);
            boolean result = (ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z') ||
                (ch >= '0' && ch <= '9') ||
                ch == '-' || ch == '_';
            if (!result) return false;
        }

        return true;
    }

    /**
     * 1 stays 1, 2 becomes 8 and 3 becomes 14; any other value gives -1, which callers turn into
     * ApiException 500.
     */
    private static int getEncodingMode(int value) {
        if (value == 1) {
            return 1;
        } else if (value == 2) {
            return 8;
        } else if (value == 3) {
            return 14;
        }

        return -1;
    }

    public static void encodeInto(TextBuffer data, int format, TextBuffer m) {
        byte[] buf = encodeBytes(format, data.getBytes(), 0, data.length());
        m.setBytes(buf);
    }

    /**
     * Format 0 returns a copy of the range with no encoding. Format 2 runs with mode 8, and an
     * unmapped format such as 7 throws before any work. Unlike writeBase64Bytes, a failure in
     * run(1) propagates.
     */
    public static byte[] encodeBytes(int format, byte[] value, int start, int count) {
        if (format == 0) {
            return StringUtil2.copyRange(
            value, start, count);
        }

        // 1 -> 1, 2 -> 8, 3 -> 14
        int encodingMode = getEncodingMode(format);
        if (encodingMode == -1)
            throw new ApiException(500, "Unsupported encoding format.");

        SignerInfoGenerator m = new SignerInfoGenerator(null, new Object());
        m.setDecoded(value, start, count);
        m.setFormat(encodingMode);
        m.run(1);
        return m.getEncoded();
    }

    public static byte[] decodeBytes(int format, byte[] value, int start, int count) {
        if (format == 0) {
            return StringUtil2.copyRange(
            value, start, count);
        }

        // 1 -> 1, 2 -> 8, 3 -> 14
        int encodingMode = getEncodingMode(format);
        if (encodingMode == -1)
            throw new ApiException(500, "Unsupported encoding format.");

        SignerInfoGenerator m = new SignerInfoGenerator(null, new Object());
        // Strict mode is on, unlike in writeTransformed, so malformed input can fail in run(2),
        // and that failure reaches the caller.
        m.setStrict(true);
        m.setEncoded(value, start, count);
        m.setFormat(encodingMode);
        m.run(2);
        return m.getDecoded();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static void writeStream(InputStream value, Stopwatch m) throws ApiException {
        // Reads in 256 KiB chunks and appends each one with its actual count, so a short final
        // read adds only the bytes read. The loop ends when read returns 0 or -1.
        byte[] buf = new byte[262144];
        int curCount = 0;
        try {
            while ((curCount = value.read(buf)) > 0) {
                m.append(buf, curCount);
            }
        } catch (IOException ex) {
            // An IOException is rewrapped as ApiException 104 carrying the underlying message.
            throw new ApiException(104, "An I/O exception has occurred: " + ApiException.getErrorMessage(ex));
        }
    }
}
