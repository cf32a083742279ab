package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.junit.jupiter.api.Test;

class ElGamalCipherTest {

    private static CodecParameters keyPair(boolean withPrivate) {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(512, random);
        BigInteger g = BigInteger.valueOf(2);
        BigInteger x = new BigInteger(500, random);
        CodecParameters params = new CodecParameters();
        params.modulus = p.toByteArray();
        params.generator = g.toByteArray();
        params.publicKey = g.modPow(x, p).toByteArray();
        params.privateKey = withPrivate ? x.toByteArray() : null;
        return params;
    }

    @Test
    void splitThenJoinGivesTheMessageBack() throws Exception {
        ElGamalCipher cipher = new ElGamalCipher();
        cipher.configure(keyPair(true));
        byte[] message = "secret".getBytes("UTF-8");
        assertArrayEquals(message, cipher.join(cipher.split(message)));
    }

    @Test
    void joinWithoutPrivateKeyAndTooLongMessageFail() throws Exception {
        ElGamalCipher cipher = new ElGamalCipher();
        cipher.configure(keyPair(false));
        byte[][] parts = cipher.split(new byte[] { 1, 2, 3 });
        assertThrows(MlKemException.class, () -> cipher.join(parts));
        assertThrows(MlKemException.class, () -> cipher.split(new byte[60]));
    }
}
