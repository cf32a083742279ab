package ZenriRel;

// Domain and key values of an ElGamal-style codec, as unsigned big-endian bytes.
public class CodecParameters {
    public byte[] modulus;
    public byte[] generator;
    public byte[] publicKey;
    public byte[] privateKey;
}
