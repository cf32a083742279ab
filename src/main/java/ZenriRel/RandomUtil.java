package ZenriRel;

import java.security.SecureRandom;

final class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    public static void fill(byte[] buffer, int offset, int length) {
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        System.arraycopy(random, 0, buffer, offset, length);
    }

    public static byte[] randomBits(int bits) {
        byte[] out = new byte[(bits + 7) / 8];
        RANDOM.nextBytes(out);
        int excess = out.length * 8 - bits;
        if (out.length > 0 && excess > 0) {
            out[0] &= (byte) (0xFF >>> excess);
        }
        return out;
    }
}
