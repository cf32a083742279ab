package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherDecryptorTest
{
	private static final byte[] TEXT = "Account rows, page 2 of 7".getBytes(StandardCharsets.UTF_8);

	private static MessageBuffer key(int length)
	{
		MessageBuffer key = new MessageBuffer();
		for (int i = 0; i < length; i++)
		{
			key.append((byte) (i * 7 + 3));
		}
		return key;
	}

	private static byte[] gcm(MessageBuffer key, byte[] iv) throws Exception
	{
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new GCMParameterSpec(128, iv));
		return StringUtil2.concat(iv, c.doFinal(TEXT));
	}

	@Test
	void aes256GcmDataFedInBase64ChunksIsDecrypted() throws Exception
	{
		byte[] data = gcm(key(32), new byte[] { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2 });
		CipherDecryptor decryptor = new CipherDecryptor();
		decryptor.initialize(null, key(32), "AES256GCM");
		decryptor.feedBase64(Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, 0, 5)));
		decryptor.feedBase64(Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, 5, data.length)));
		decryptor.finishDecryption();
		assertArrayEquals(TEXT, decryptor.getDecrypted());
	}

	@Test
	void tamperedGcmDataFailsAtTheEnd() throws Exception
	{
		byte[] data = gcm(key(16), new byte[12]);
		data[data.length - 1] ^= 1;
		CipherDecryptor decryptor = new CipherDecryptor();
		decryptor.initialize(null, key(16), "AESGCM");
		decryptor.feedBase64(Base64.getEncoder().encodeToString(data));
		ApiException e = assertThrows(ApiException.class, decryptor::finishDecryption);
		assertEquals(1004, e.getErrorCode());
	}

	@Test
	void tripleDesStreamIsDecrypted() throws Exception
	{
		byte[] iv = { 1, 1, 2, 3, 5, 8, 13, 21 };
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(24).getBytes(), "DESede"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CipherDecryptor decryptor = new CipherDecryptor();
		decryptor.initialize(null, key(24), "3DES");
		decryptor.decryptStream(new ByteArrayInputStream(StringUtil2.concat(iv, c.doFinal(TEXT))), out);
		assertArrayEquals(TEXT, out.toByteArray());
	}
}
