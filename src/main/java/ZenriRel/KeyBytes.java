package ZenriRel;

// Generates random key bytes.
final class KeyBytes {
  private KeyBytes() {
  }

  static byte[] create(int length) {
    return RandomUtil.randomBits(length * 8);
  }
}
