package ZenriRel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// A block cipher of the JDK (e.g. "AES", "DESede") with a chaining mode (0 ECB, 1 CBC, 2 CFB, 3 OFB, 4 CTR) and padding (0 none, else PKCS#5/7).
class BlockEngine {
    private static final String[] MODES = { "ECB", "CBC", "CFB", "OFB", "CTR" };
    private final String algorithm;
    private final int blockBits;
    private int mode = 1;
    private int padding = 0;

    public BlockEngine(String algorithm) throws MlKemException {
        this.algorithm = algorithm;
        try {
            blockBits = Cipher.getInstance(algorithm + "/ECB/NoPadding").getBlockSize() * 8;
        } catch (Exception ex) {
            throw new MlKemException("Unsupported block cipher: " + algorithm);
        }
    }

    public int getBlockBits() {
        return blockBits;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public ByteCodec2 createCipher(byte[] key, byte[] iv) throws MlKemException {
        if (mode < 0 || mode >= MODES.length) {
            throw new MlKemException("Unsupported cipher mode: " + mode);
        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/" + MODES[mode] + "/" + (padding == 0 ? "NoPadding" : "PKCS5Padding"));
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            if (mode == 0) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                byte[] blockIv = new byte[blockBits / 8];
                System.arraycopy(iv, 0, blockIv, 0, Math.min(iv.length, blockIv.length));
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(blockIv));
            }
            return new Codec(cipher);
        } catch (Exception ex) {
            throw new MlKemException("Could not create the cipher: " + ex.getMessage());
        }
    }

    private static final class Codec implements ByteCodec2 {
        private final Cipher cipher;
        private boolean ready = true;

        Codec(Cipher cipher) {
            this.cipher = cipher;
        }

        public boolean isReady() {
            return ready;
        }

        public int getBlockSize() {
            return cipher.getBlockSize();
        }

        public int getOutputSize() {
            return cipher.getOutputSize(0);
        }

        public int transform(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
            return cipher.update(input, offset, length, output, outputOffset);
        }

        public byte[] finish(byte[] input, int offset, int length) throws Exception {
            ready = false;
            return cipher.doFinal(input, offset, length);
        }
    }
}
