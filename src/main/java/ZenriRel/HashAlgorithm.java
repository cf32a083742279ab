package ZenriRel;

import java.security.MessageDigest;

// A message digest of the JDK used as a byte transformer: the hash is the final buffer.
class HashAlgorithm extends AbstractByteTransformer {
    private final MessageDigest digest;

    HashAlgorithm(MessageDigest digest) {
        this.digest = digest;
    }

    public int getDigestLength() {
        return digest.getDigestLength();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    @Override
    protected void update(byte[] data, int offset, int len) {
        digest.update(data, offset, len);
    }

    @Override
    protected byte[] drain() {
        return digest.digest();
    }
}
