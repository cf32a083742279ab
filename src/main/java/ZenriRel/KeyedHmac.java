package ZenriRel;

/** Keyed hashing (HMAC) built on an inner and an outer {@link HashAlgorithm}. */
abstract class KeyedHmac extends KeyedHashAlgorithm {

  /** The hash algorithm name. */
  private String algorithmName;

  private boolean started = false;
  private byte[] innerPad;
  private byte[] outerPad;
  private HashAlgorithm innerDigest = null;
  private HashAlgorithm outerDigest = null;
  private int blockLength = 64;
  private byte[] block = null;
  private int blockFill = 0;

  /**
   * Default constructor.
   *
   * @param algorithm The hash algorithm used to implement the MAC.
   * @param key The key.
   */
  protected KeyedHmac(String algorithm, byte[] key) throws MlKemException {
    // Order matters: setBlockLength allocates the pads, and initDigest creates the inner digest
    // that setKey uses to hash long keys.
    setBlockLength(algorithm);
    initDigest(algorithm);
    setKey(key);
  }

  /**
   * Sets the internal block length, based on the hash algorithm.
   *
   * @throws MlKemException Thrown if the algorithm is not supported.
   */
  public void setBlockLength(String algorithm) throws MlKemException {
    // Block lengths are in bytes: 128 for SHA384 and SHA512, 64 for the others.
    if (StringUtil2.nameMatches(algorithm, "SHA1")) {
      blockLength = 64;
    } else if (StringUtil2.nameMatches(algorithm, "SHA224")) {
      blockLength = 64;
    } else if (StringUtil2.nameMatches(algorithm, "SHA256")) {
      blockLength = 64;
    } else if (StringUtil2.nameMatches(algorithm, "SHA384")) {
      blockLength = 128;
    } else if (StringUtil2.nameMatches(algorithm, "SHA512")) {
      blockLength = 128;
    } else if (StringUtil2.nameMatches(algorithm, "MD5")) {
      blockLength = 64;
    } else if (StringUtil2.nameMatches(algorithm, "RIPEMD160")) {
      blockLength = 64;
    } else if (StringUtil2.nameMatches(algorithm, "BLAKE2S")) {
      blockLength = 64;
    } else {
      throw new MlKemException("Keyed hash algorithm " + algorithm + " is not supported.");
    }

    innerPad = new byte[blockLength];
    outerPad = new byte[blockLength];
  }

  /**
   * Initializes the internal digests.
   *
   * @throws MlKemException Thrown if the algorithm is not supported.
   */
  public void initDigest(String algorithm) throws MlKemException {
    algorithmName = algorithm;
    innerDigest = createDigest(algorithmName);
    outerDigest = createDigest(algorithmName);

    started = false;

    hashSize = HashAlgorithms.getHashSize(outerDigest);
    // hashSize is in bits; hashValue is sized in bytes, e.g. 256 bits gives 32 bytes.
    hashValue = new byte[hashSize / 8];
  }

  /**
   * Creates a {@link HashAlgorithm} object.
   *
   * @throws MlKemException Thrown if the algorithm is not supported.
   */
  protected HashAlgorithm createDigest(String algorithm) throws MlKemException {
    return HashAlgorithms.create(algorithm);
  }

  /**
   * Changes the key for the MAC algorithm.
   *
   * @param key The new key.
   * @throws MlKemException Thrown if hashing has already begun.
   */
  @Override
  public void setKey(byte[] key) throws MlKemException {
    // The key is fixed once data has been fed; reset clears started.
    if (started) {
      throw new MlKemException("Cannot set key once hashing has begun.");
    }

    if (key == null) {
      keyBytes = new byte[0];
    } else if (key.length > blockLength) {
      keyBytes = innerDigest.transformAll(key);
    } else {
      keyBytes = (byte[]) key.clone();
    }

    // The pads are zeroed first so a shorter new key leaves no bytes of the previous key behind.
    for (int i = 0; i < blockLength; i++) {
      outerPad[i] = innerPad[i] = 0;
    }

    System.arraycopy(keyBytes, 0, innerPad, 0, keyBytes.length);
    System.arraycopy(keyBytes, 0, outerPad, 0, keyBytes.length);

    // 0x36 and 0x5C are the HMAC inner and outer pad constants.
    for (int i = 0; i < blockLength; i++) {
      innerPad[i] ^= 0x36;
      outerPad[i] ^= 0x5C;
    }
  }

  /**
   * Resets the instance to its initial state, discarding all input while keeping the key.
   *
   * @throws MlKemException Thrown if the digests cannot be reset.
   */
  @Override
  public void reset() throws MlKemException {
    started = false;
    blockFill = 0;

    innerDigest.reset();
    outerDigest.reset();
  }

  /**
   * Processes multiple bytes. On the first call the inner digest is started with the inner pad.
   * Whenever the block buffer is full, the inner digest transforms it.
   */
  @Override
  protected void update(byte[] source, int offset, int length) throws MlKemException {
    // The first update primes the inner digest with the inner pad and allocates the block buffer.
    if (!started) {
      innerDigest.reset();
      innerDigest.transform(innerPad, 0, blockLength, innerPad, 0);
      block = new byte[blockLength];
      started = true;
    }

    int bytesWritten = 0;
    while (bytesWritten < length) {
      // Input is copied in block-sized pieces. A full block is transformed at once; a partial one
      // waits for the next update or drain.
      int bytesToWrite = Math.min(block.length - blockFill, length - bytesWritten);

      System.arraycopy(source, offset + bytesWritten, block, blockFill, bytesToWrite);

      blockFill += bytesToWrite;
      bytesWritten += bytesToWrite;

      if (blockFill == block.length) {
        innerDigest.transform(block, 0, block.length, block, 0);
        blockFill = 0;
      }
    }
  }

  /**
   * Finishes the hash, transforms any remaining input data from the block buffer using the inner
   * digest, and returns the output into a byte array.
   */
  @Override
  protected byte[] drain() throws MlKemException {
    innerDigest.finish(block, 0, blockFill);
    blockFill = 0;

    // The outer hash below covers the outer pad followed by this inner result.
    byte[] digest = HashAlgorithms.getHash(innerDigest);

    outerDigest.reset();
    outerDigest.transform(outerPad, 0, blockLength, outerPad, 0);
    outerDigest.finish(digest, 0, digest.length);

    System.arraycopy(HashAlgorithms.getHash(outerDigest), 0, hashValue, 0, hashSize / 8);

    // The same hashValue array is returned on every call.
    return hashValue;
  }
}
