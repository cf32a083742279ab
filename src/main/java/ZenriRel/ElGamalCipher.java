package ZenriRel;

import java.math.BigInteger;

/**
 * A Cipher for encrypting and decrypting data using the ElGamal algorithm.
 *
 */
public class ElGamalCipher extends ByteCodec {
    private BigInteger g   = null;
    private BigInteger psi = null;
    private BigInteger x   = null;
    private BigInteger y   = null;


	public ElGamalCipher() {
		KeySizeRange[] vp = new KeySizeRange[1];
		// Key sizes run from 512 to 4096 bits in steps of 64; the default is 1024.
		vp[0] = new KeySizeRange(512, 4096, 64);
		keySizes = vp;
		keySize = 1024;
	}

	/**
	 * Expects the two-part result of split: index 0 from the generator, index 1 carrying the
	 * message.
	 */
	@Override
	public byte[] join(byte[][] parts) throws MlKemException {
		return decryptBlocks(parts);
	}

	@Override
	public byte[][] split(byte[] data) throws MlKemException {
		return encryptBlocks(data);
	}

    @Override
    public void configure(CodecParameters spec) throws MlKemException {
        BigInteger inp = null;
        // The modulus is read as unsigned and rejected when absent or when its low 32 bits are
        // zero; generator and public key are required, the private key is not.
        if (spec.modulus == null || (inp = new BigInteger(1, spec.modulus)).intValue() == 0 ||
            spec.generator == null || spec.publicKey == null) {
            throw new MlKemException("Specified ElGamal parameters are invalid.");
        }

        // The key size follows the modulus, e.g. a 1024-bit modulus gives 1024.
        keySize = inp.bitLength();
        g = inp;
        psi = new BigInteger(1, spec.generator); // psi
        if (spec.publicKey != null) {
            x = new BigInteger(1, spec.publicKey); // y
        }
        if (spec.privateKey != null) {
            y = new BigInteger(1, spec.privateKey); // x
        }
    }

    private byte[] decryptBlocks(byte[][] inp) throws MlKemException {
        if (inp == null)
            throw new NullArgumentException("rgb");
        if (inp.length != 2)
            throw new MlKemException("Invalid ElGamal data.");
        if (psi == null)
            throw new MlKemException("ElGamal parameters not set.");
        if (y == null)
            throw new MlKemException("Cannot decrypt without a private key.");

        // Byte length of the modulus, rounded up: 1024 bits gives 128.
        int fflen = (g.bitLength() + 7) / 8;
        BigInteger gamma = new BigInteger(1, inp[0]);
        BigInteger delta = new BigInteger(1, inp[1]);

        byte[] m = delta.multiply(
                        gamma.modPow(
                            g.subtract(BigInteger.ONE).subtract(y),
                            g))
                        .mod(g).toByteArray();
        // toByteArray drops the leading zero byte of the padded block, so a valid result is
        // exactly fflen - 1 bytes and starts with 0x02.
        if (m.length > fflen)
            throw new MlKemException("Invalid cipher text length.");
        int idx = 1;
        for ( ; idx < m.length; idx++) {
            if (m[idx] == 0) {
                break;
            }
        }
        // idx < 9 rejects fewer than eight nonzero padding bytes; idx == m.length means no zero
        // separator before the data.
        if (m.length != fflen - 1 || m[0] != 0x02 || idx < 9 || idx == m.length) {
            throw new MlKemException(
                    "Invalid cipher text. The data may not have been encrypted " +
                    "with the public key corresponding to the specified private key data.");
        }
        byte[] grb = new byte[m.length - idx - 1];
        System.arraycopy(m, idx + 1, grb, 0, grb.length);
        return grb;
    }

    public byte[][] encryptBlocks(byte[] inp) throws MlKemException {
        if (inp == null)
            throw new NullArgumentException("rgb");
        if (psi == null)
            throw new MlKemException("ElGamal parameters not set.");
        int fflen = (g.bitLength() + 7) / 8;
        // Eleven bytes go to the leading zero, the 0x02 marker, at least eight padding bytes and
        // the separator; a 128-byte modulus allows at most 117 bytes.
        if (inp.length > fflen - 11)
            throw new MlKemException("Message too long.");

        byte[] ffrb = new byte[fflen];
        ffrb[1] = 0x02;
        RandomUtil.fill(ffrb, 2, fflen - inp.length - 3);

        // padding bytes must not be zero
        for (int i = 2; i < fflen - inp.length - 1; i++) {
            // A zero in the padding would be taken for the separator when decrypting, cutting the
            // message short.
            while (ffrb[i] == 0) {
                ffrb[i] = 1;
            }
        }

        System.arraycopy(inp, 0, ffrb, fflen - inp.length, inp.length);

        BigInteger pgb = new BigInteger(1, ffrb);
        // k is taken from [1, p - 2]
        BigInteger k = new BigInteger(1, RandomUtil.randomBits(keySize - 1))
                .mod(g.subtract(BigInteger.valueOf(2)))
                .add(BigInteger.ONE);

        byte[][] vb = new byte[2][];
        // The order of the pair must match what decryptBlocks reads.
        vb[0] = psi.modPow(k, g).toByteArray();
        vb[1] = pgb.multiply(x.modPow(k, g)).mod(g).toByteArray();
        return vb;
    }


}
