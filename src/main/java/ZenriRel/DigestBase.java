package ZenriRel;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

// A keystream of ints drawn from the JDK's SHA1PRNG; the same seed gives the same stream.
abstract class DigestBase {
    private SecureRandom generator;

    protected int a() {
        if (generator == null) {
            generator = new SecureRandom();
        }
        return generator.nextInt();
    }

    protected void a(int[] seed) {
        ByteBuffer bytes = ByteBuffer.allocate(seed.length * 4);
        for (int value : seed) {
            bytes.putInt(value);
        }
        try {
            generator = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            throw new ApiException(ex, 446, "SHA1PRNG is not available.");
        }
        generator.setSeed(bytes.array());
    }
}
