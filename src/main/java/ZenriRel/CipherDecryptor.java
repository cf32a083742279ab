package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decrypts AES, DES or 3DES data, fed either as encoded chunks or as a stream. The decrypted data is
 * passed to a callback or collected in a byte array buffer.
 */
class CipherDecryptor extends CryptoPlugin {

  private SizedKeyPair desCipher;
  private TripleDesCipher tripleDesCipher;
  private DecryptCallback callback;
  private AesCipher aesCipher;

  private int ivLength;
  /**
   * 0 while the IV is still being collected from the input, 1 once the IV is set and further bytes
   * go to the cipher.
   */
  private int state;
  private MessageBuffer outputBuffer = new MessageBuffer();
  private MessageBuffer inputBuffer = new MessageBuffer();
  private MessageBuffer ivBuffer = new MessageBuffer();
  private Stopwatch textBuffer = new Stopwatch();

  public CipherDecryptor() {
    super(null, new Object());
  }

  /**
   * Sets up the object to handle decryption.
   *
   * @param messageTarget The callback receiving decrypted text, or null to buffer it.
   * @param keyData The encryption key.
   * @param algorithm The encryption algorithm.
   * @throws ApiException Thrown if DES or 3DES is not allowed in FIPS compliant mode.
   */
  public void initialize(DecryptCallback messageTarget, MessageBuffer keyData, String algorithm) {
    this.callback = messageTarget;
    outputBuffer.clear();
    if (callback != null) {
      setLogger(callback.getLogger());
    }
    cipherAlgorithm.set(algorithm);
    ivBuffer.clear();
    textBuffer.clear();

    logInfo("Starting to decrypt data.");
    logInfo(formatMessage("Algorithm: {0}.", algorithm));

    // Each initialize starts over by collecting a new IV from the front of the input.
    state = 0; // pending IV
    if (isAes()) { // uses AES
      aesCipher = new AesCipher(null, new Object());
      // AES256 is checked after AES192, so a name containing both gets a 256-bit key; anything
      // else gets 128.
      int keySize = 128;
      if (containsIgnoreCase(cipherAlgorithm.get(), "AES192")) {
        keySize = 192;
      }
      if (containsIgnoreCase(cipherAlgorithm.get(), "AES256")) {
        keySize = 256;
      }
      aesCipher.setOperation(4);
      aesCipher.setKeySize(keySize);
      aesCipher.setKey(keyData.getBytes());
      ivLength = 16;
      // GCM uses a 12-byte IV and a 128-bit authentication tag instead of the 16-byte IV.
      if (isGcm()) {
        ivLength = 12;
        aesCipher.setAuthenticated(true);
        aesCipher.setTagLength(128);
        aesCipher.setCipherMode(6);
      }
    } else {
      // Any algorithm that is not AES and not exactly "DES", ignoring case, is treated as 3DES.
      if (equalsIgnoreCase(cipherAlgorithm.get(), "DES")) {
        if (ThreadUtil.fipsMode) {
          throw new ApiException("DES is not supported in FIPS compliant mode.");
        } // uses DES
        else {
          desCipher = new SizedKeyPair(null, new Object());
          desCipher.setOperation(4);
          desCipher.setKey(keyData.getBytes());
          ivLength = 8;
        }
      } else {
        if (CryptoPolicy.isTripleDesAllowed()) // uses TripleDES
        {
          tripleDesCipher = new TripleDesCipher(null, new Object());
          tripleDesCipher.setOperation(4);
          tripleDesCipher.setKey(keyData.getBytes());
          ivLength = 8;
        } else {
          throw new ApiException("3DES is not supported in FIPS compliant mode.");
        }
      }
    }
  }

  /**
   * Decodes a chunk of input data and decrypts what is available.
   *
   * @param encoded The encoded data to decode, decrypt, and add to the output.
   */
  @Override
  public void feedBase64(String encoded) {
    SignerInfoGenerator coder = new SignerInfoGenerator(null, syncRoot);
    coder.setEncoded(StringUtil2.toBytes(encoded), 0, encoded.length());
    coder.setFormat(1);
    coder.run(2);

    // Decoded bytes accumulate here; nothing is decrypted until a full IV has arrived.
    inputBuffer.append(coder.getDecoded());

    processInput(false);
  }

  /**
   * Decrypts data from the input stream and writes the decrypted data to the output stream.
   *
   * @param source The input stream.
   * @param target The output stream.
   */
  public void decryptStream(InputStream source, OutputStream target) throws IOException {
    // Needs initialize first for ivLength and the cipher. The IV must arrive in the first read;
    // fewer bytes from it throws.
    byte[] initializationVector = new byte[ivLength];
    if (source.read(initializationVector) != initializationVector.length) {
      throw new ApiException("Cannot read IV");
    }

    if (isAes()) {
      aesCipher.setIv(initializationVector);
      aesCipher.setInputStream(source);
      aesCipher.setOutputStream(target);
      aesCipher.process();
    } else if (equalsIgnoreCase(cipherAlgorithm.get(), "DES")) {
      if (ThreadUtil.fipsMode) {
        throw new ApiException("DES is not supported in FIPS compliant mode.");
      } else {
        desCipher.setIv(initializationVector);
        desCipher.setInputStream(source);
        desCipher.setOutputStream(target);
        desCipher.process();
      }
    } else {
      if (CryptoPolicy.isTripleDesAllowed()) {
        tripleDesCipher.setIv(initializationVector);
        tripleDesCipher.setInputStream(source);
        tripleDesCipher.setOutputStream(target);
        tripleDesCipher.process();
      } else {
        throw new ApiException("3DES is not supported in FIPS compliant mode.");
      }
    }
  }

  /** End of data, flush buffers and end decryption. */
  @Override
  public void finishDecryption() {
    processInput(true);
    logInfo("Decrypting finished.");
    logVerbose(formatMessage("Decrypt result: {0}", textBuffer.getText()));
  }

  /**
   * Provides the decrypted result.
   *
   * @return A byte array containing the decrypted data.
   */
  public byte[] getDecrypted() {
    return outputBuffer.toByteArray();
  }

  private void processInput(boolean finish) {
    int len = inputBuffer.length();
    MessageBuffer active = new MessageBuffer();
    // All pending input moves into active and inputBuffer is emptied, so each byte is handled
    // once.
    active.setBytes(inputBuffer.getBytes(), len);
    discard(inputBuffer, len);

    switch (state) {
      case 0: // pending IV
        // Example: ivLength 16 with 10 IV bytes held and 20 new bytes: 6 complete the IV, the
        // other 14 go to the cipher.
        int waitingForIv = ivLength - ivBuffer.length();
        int ivLength1 = active.length() > waitingForIv ? waitingForIv : active.length();
        if (ivLength1 > 0) {
          ivBuffer.write(active.getBytes(), 0, ivLength1);
          discard(active, ivLength1);
        }

        if (ivBuffer.length() == ivLength) {
          feedCipher(ivBuffer.getBytes());
          state = 1; // feed cipher; decrypt
        } else {
          // With an incomplete IV nothing is decrypted, even when finish is true.
          return;
        }
      // Case 0 falls through on purpose so bytes following the IV are decrypted in the same call.
      case 1: // feed; decrypt
        cipherChunk(active.getBytes(), finish);
        break;
    }
  }

  private void feedCipher(byte[] initializationVector) {
    if (isAes()) {
      aesCipher.setIv(initializationVector);
    } else if (equalsIgnoreCase(cipherAlgorithm.get(), "DES")) {
      if (ThreadUtil.fipsMode) {
        throw new ApiException("DES is not supported in FIPS compliant mode.");
      } else {
        desCipher.setIv(initializationVector);
      }
    } else {
      if (CryptoPolicy.isTripleDesAllowed()) {
        tripleDesCipher.setIv(initializationVector);
      } else {
        throw new ApiException("3DES is not supported in FIPS compliant mode.");
      }
    }
  }

  private void cipherChunk(byte[] source, boolean finish) {
    byte[] target = null;
    if (isAes()) {
      target = aesCipher.decrypt(source, finish);
    } else if (equalsIgnoreCase(cipherAlgorithm.get(), "DES")) {
      if (ThreadUtil.fipsMode) {
        throw new ApiException("DES is not supported in FIPS compliant mode.");
      } else {
        target = desCipher.decrypt(source, finish);
      }
    } else {
      if (CryptoPolicy.isTripleDesAllowed()) {
        target = tripleDesCipher.decrypt(source, finish);
      } else {
        throw new ApiException("3DES is not supported in FIPS compliant mode.");
      }
    }
    // Empty chunks are skipped. With a callback set, nothing goes to outputBuffer, so getDecrypted
    // returns an empty array.
    if (target.length > 0) {
      recordText(target);
      if (callback != null) {
        callback.writeData(0, StringUtil2.fromBytes(target));
      } else {
        outputBuffer.write(target);
      }
    }
  }

  private void recordText(byte[] target) {
    // Decrypted text is kept for the verbose log only at logger level 3.
    if (getLogger() != null && getLogger().getLevel() == 3) {
      textBuffer.append(StringUtil2.fromBytes(target));
    }
  }
}
