package ZenriRel;

import java.io.ByteArrayOutputStream;

// A block cipher run block by block: modes 1/3 ECB, 2/4 CBC, 5/6 PCBC (odd decrypts, 3, 4 and 6 encrypt); padding 0 none, 1 PKCS#7, 2 fill with padValue.
abstract class BaseBlockCipher implements ByteCodec2 {
    protected int mode;
    protected boolean hasKey = false;
    protected boolean ready = false;
    protected byte[] block;
    protected final int blockSize;
    protected final int outputSize;
    protected final int padding;
    protected final int padValue;
    private byte[] chain;
    private byte[] pending = ThreadUtil.EMPTY_BYTES;

    protected BaseBlockCipher(byte[] iv, int blockSize, int outputSize, int mode, int padding, int padValue) {
        if (mode < 1 || mode > 6) {
            throw new ApiException(1001, "Unsupported cipher mode: " + mode);
        }
        this.blockSize = blockSize;
        this.outputSize = outputSize;
        this.mode = mode;
        this.padding = padding;
        this.padValue = padValue;
        this.block = new byte[blockSize];
        this.chain = new byte[blockSize];
        if (mode != 1 && mode != 3) {
            if (iv == null || iv.length < blockSize) {
                throw new ApiException(1002, "The IV must hold " + blockSize + " bytes.");
            }
            System.arraycopy(iv, 0, chain, 0, blockSize);
        }
    }

    protected abstract void process() throws Exception;

    private boolean encrypting() {
        return mode == 3 || mode == 4 || mode == 6;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public int getOutputSize() {
        return outputSize;
    }

    @Override
    public int transform(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception {
        byte[] data = join(input, offset, length);
        int usable = data.length - data.length % blockSize;
        if (!encrypting() && padding != 0 && usable == data.length && usable > 0) {
            usable -= blockSize;
        }
        for (int at = 0; at < usable; at += blockSize) {
            cryptBlock(data, at, output, outputOffset + at);
        }
        pending = StringUtil2.copyRange(data, usable, data.length - usable);
        return usable;
    }

    @Override
    public byte[] finish(byte[] input, int offset, int length) throws Exception {
        byte[] data = join(input, offset, length);
        pending = ThreadUtil.EMPTY_BYTES;
        if (encrypting() && padding != 0) {
            int fill = blockSize - data.length % blockSize;
            byte[] padded = new byte[data.length + fill];
            System.arraycopy(data, 0, padded, 0, data.length);
            for (int i = data.length; i < padded.length; i++) {
                padded[i] = (byte) (padding == 1 ? fill : padValue);
            }
            data = padded;
        }
        if (data.length % blockSize != 0) {
            throw new ApiException(1003, "The data is not a whole number of " + blockSize + "-byte blocks.");
        }
        byte[] out = new byte[data.length];
        for (int at = 0; at < data.length; at += blockSize) {
            cryptBlock(data, at, out, at);
        }
        ready = false;
        if (encrypting() || padding == 0 || out.length == 0) {
            return out;
        }
        int keep = out.length;
        if (padding == 1) {
            int fill = out[out.length - 1] & 0xFF;
            if (fill < 1 || fill > blockSize) {
                throw new ApiException(1003, "Bad padding in the decrypted data.");
            }
            keep -= fill;
        } else {
            while (keep > 0 && (out[keep - 1] & 0xFF) == padValue) {
                keep--;
            }
        }
        return StringUtil2.copyRange(out, 0, keep);
    }

    private byte[] join(byte[] input, int offset, int length) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(pending, 0, pending.length);
        if (input != null) {
            all.write(input, offset, length);
        }
        return all.toByteArray();
    }

    private void cryptBlock(byte[] in, int at, byte[] out, int outAt) throws Exception {
        if (!hasKey) {
            throw new ApiException(1002, "The cipher has no key.");
        }
        boolean chained = mode != 1 && mode != 3;
        byte[] source = StringUtil2.copyRange(in, at, blockSize);
        for (int i = 0; i < blockSize; i++) {
            block[i] = (byte) (encrypting() && chained ? source[i] ^ chain[i] : source[i]);
        }
        process();
        for (int i = 0; i < blockSize; i++) {
            out[outAt + i] = (byte) (!encrypting() && chained ? block[i] ^ chain[i] : block[i]);
        }
        if (mode == 2 || mode == 4) {
            System.arraycopy(encrypting() ? out : source, encrypting() ? outAt : 0, chain, 0, blockSize);
        } else if (mode == 5 || mode == 6) {
            for (int i = 0; i < blockSize; i++) {
                chain[i] = (byte) (source[i] ^ out[outAt + i]);
            }
        }
    }
}
