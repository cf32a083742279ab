package ZenriRel;

final class CryptoConstants {
    public static final byte[] DEFAULT_BYTES = new byte[0];

    private CryptoConstants() {
    }
}
