package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Symmetric cipher on the JCE for the algorithm kind (0 AES, 3 DES, 8 3DES), CBC with PKCS#5 padding; operation 4 decrypts, others encrypt; data goes in chunks or from an input to an output stream.
public class KeyPair {
    protected final Object name;
    protected final Object entry;
    protected final int kind;
    private int operation = 0;
    private byte[] key = ThreadUtil.EMPTY_BYTES;
    protected byte[] iv = ThreadUtil.EMPTY_BYTES;
    private InputStream input = null;
    private OutputStream output = null;
    private Cipher cipher = null;

    public KeyPair(Object name, Object entry, int kind) {
        this.name = name;
        this.entry = entry;
        this.kind = kind;
    }

    public void setOperation(int operation) {
        this.operation = operation;
        this.cipher = null;
    }

    public void setKey(byte[] key) {
        checkKey(key);
        this.key = key.clone();
        this.cipher = null;
    }

    public void setIv(byte[] iv) {
        this.iv = iv.clone();
        this.cipher = null;
    }

    public void setInputStream(InputStream input) {
        this.input = input;
    }

    public void setOutputStream(OutputStream output) {
        this.output = output;
    }

    protected void checkKey(byte[] key) {
        boolean valid = kind == 0 ? key.length == 16 || key.length == 24 || key.length == 32
                : kind == 3 ? key.length == 8 : kind == 8 && (key.length == 16 || key.length == 24);
        if (!valid) {
            throw new ApiException(1002, "Invalid key length " + key.length + " for " + keyAlgorithm() + ".");
        }
    }

    protected String keyAlgorithm() {
        switch (kind) {
            case 0: return "AES";
            case 3: return "DES";
            case 8: return "DESede";
            default: throw new ApiException(1001, "Unsupported cipher algorithm: " + kind);
        }
    }

    protected String transformation() {
        return keyAlgorithm() + "/CBC/PKCS5Padding";
    }

    protected AlgorithmParameterSpec parameters() {
        return new IvParameterSpec(iv);
    }

    private Cipher start() {
        byte[] k = kind == 8 && key.length == 16 ? StringUtil2.concat(key, Arrays.copyOf(key, 8)) : key;
        try {
            Cipher c = Cipher.getInstance(transformation());
            c.init(operation == 4 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k, keyAlgorithm()), parameters());
            return c;
        } catch (GeneralSecurityException e) {
            throw new ApiException(e, 1003, "Cannot start " + transformation() + ": " + e.getMessage());
        }
    }

    public byte[] decrypt(byte[] data, boolean last) {
        if (cipher == null) {
            cipher = start();
        }
        try {
            byte[] out = last ? cipher.doFinal(data) : cipher.update(data);
            return out == null ? ThreadUtil.EMPTY_BYTES : out;
        } catch (GeneralSecurityException e) {
            throw new ApiException(e, 1004, "Cannot " + (operation == 4 ? "decrypt" : "encrypt") + " the data: " + e.getMessage());
        } finally {
            if (last) {
                cipher = null;
            }
        }
    }

    public void process() throws IOException {
        Cipher c = start();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = input.read(buf)) > 0) {
                byte[] out = c.update(buf, 0, n);
                if (out != null) {
                    output.write(out);
                }
            }
            output.write(c.doFinal());
        } catch (GeneralSecurityException e) {
            throw new ApiException(e, 1004, "Cannot " + (operation == 4 ? "decrypt" : "encrypt") + " the stream: " + e.getMessage());
        }
        output.flush();
    }
}
