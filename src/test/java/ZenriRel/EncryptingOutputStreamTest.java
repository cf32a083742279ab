package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class EncryptingOutputStreamTest {

    @Test
    void outputIsIvThenCbcCiphertextAcrossFlushes() throws Exception {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        byte[] plain = new byte[20000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 31);
        }
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        EncryptingOutputStream out = new EncryptingOutputStream(sink, key);
        out.write(plain, 0, 5000);
        out.flush();
        out.write(plain, 5000, plain.length - 5000);
        out.close();

        byte[] encrypted = sink.toByteArray();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(encrypted, 0, 16));
        assertArrayEquals(plain, c.doFinal(encrypted, 16, encrypted.length - 16));
    }
}
