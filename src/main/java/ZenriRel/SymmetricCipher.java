package ZenriRel;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES encryption in chunks through the JDK cipher; with IncludeIV=true the random IV leads the output.
class SymmetricCipher {
    private String cipherMode = "CBC";
    private String paddingMode = "PKCS7";
    private byte[] key;
    private boolean includeIv = false;
    private Cipher cipher;

    public void setCipherMode(String mode) {
        cipherMode = mode.toUpperCase();
    }

    public void setPaddingMode(String mode) {
        paddingMode = mode.toUpperCase();
    }

    public void setKey(byte[] key) {
        this.key = key.clone();
        cipher = null;
    }

    public void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq < 0) {
            throw new ApiException(280, "Invalid configuration setting: " + setting);
        }
        String name = setting.substring(0, eq).trim();
        String value = setting.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("IncludeIV")) {
            includeIv = value.equalsIgnoreCase("true") || value.equals("1");
        } else {
            throw new ApiException(280, "Unknown configuration setting: " + name);
        }
    }

    public byte[] encrypt(byte[] data, boolean lastBlock) {
        try {
            byte[] prefix = ThreadUtil.EMPTY_BYTES;
            if (cipher == null) {
                prefix = start();
            }
            byte[] body = lastBlock ? cipher.doFinal(data) : cipher.update(data);
            if (body == null) {
                body = ThreadUtil.EMPTY_BYTES;
            }
            if (lastBlock) {
                cipher = null;
            }
            byte[] out = new byte[prefix.length + body.length];
            System.arraycopy(prefix, 0, out, 0, prefix.length);
            System.arraycopy(body, 0, out, prefix.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new ApiException(e, 280, "Encryption failed: " + e.getMessage());
        }
    }

    private byte[] start() throws GeneralSecurityException {
        if (key == null) {
            throw new ApiException(280, "No key is set.");
        }
        String padding = paddingMode.equals("NONE") ? "NoPadding" : "PKCS5Padding";
        cipher = Cipher.getInstance("AES/" + cipherMode + "/" + padding);
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (cipherMode.equals("ECB")) {
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            return ThreadUtil.EMPTY_BYTES;
        }
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        return includeIv ? iv : ThreadUtil.EMPTY_BYTES;
    }
}
