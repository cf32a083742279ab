package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class KeyedBlockCipherTest {

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    void aesBlockMatchesTheFips197Vector() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = new KeyedBlockCipher(key, null, 3, 0, 0).finish(plain, 0, 16);
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", StringUtil2.toHex(cipher));
        assertArrayEquals(plain, new KeyedBlockCipher(key, null, 1, 0, 0).finish(cipher, 0, 16));
    }

    @Test
    void cbcWithPaddingAgreesWithTheJdkAndDecryptsBack() throws Exception {
        byte[] key = hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4");
        byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
        byte[] text = "An account row of forty-one bytes in all.".getBytes(StandardCharsets.US_ASCII);

        KeyedBlockCipher enc = new KeyedBlockCipher(key, iv, 4, 1, 0);
        byte[] head = new byte[32];
        int n = enc.transform(text, 0, 20, head, 0);
        byte[] tail = enc.finish(text, 20, text.length - 20);
        byte[] cipher = new byte[n + tail.length];
        System.arraycopy(head, 0, cipher, 0, n);
        System.arraycopy(tail, 0, cipher, n, tail.length);

        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(text), cipher);

        assertArrayEquals(text, new KeyedBlockCipher(key, iv, 2, 1, 0).finish(cipher, 0, cipher.length));
    }

    @Test
    void badPaddingIsRejected() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] garbage = new KeyedBlockCipher(key, null, 3, 0, 0).finish(new byte[16], 0, 16);
        assertThrows(ApiException.class, () -> new KeyedBlockCipher(key, null, 1, 1, 0).finish(garbage, 0, 16));
    }
}
