package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class KeyedHmacTest {

    private static byte[] jdkHmac(String name, byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key, name));
        return mac.doFinal(data);
    }

    @Test
    void shortKeyMatchesTheJdkMac() throws Exception {
        byte[] key = "key".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(jdkHmac("HmacSHA256", key, data), new Sha256Digest(key).transformAll(data));
        assertArrayEquals(jdkHmac("HmacSHA384", key, data), new HmacSha384(key).transformAll(data));
    }

    @Test
    void keyLongerThanTheBlockIsHashedFirst() throws Exception {
        byte[] key = new byte[100];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        byte[] data = new byte[1000];
        assertArrayEquals(jdkHmac("HmacSHA1", key, data), new Sha1Key(key).transformAll(data));
    }

    @Test
    void unsupportedHashIsRejected() {
        assertThrows(MlKemException.class, () -> HashAlgorithms.create("WHIRLPOOL"));
    }
}
