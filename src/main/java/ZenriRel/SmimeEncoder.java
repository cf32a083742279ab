/*
 * Builds an S/MIME stream chain from stored options. Callers set certificates, recipients,
 * algorithms and flags, then call wrapStream. It stacks decoding, digesting, compression, signing,
 * encryption and Base64 wrappers over the input and leaves the MIME headers of the outermost layer
 * in headers. getHeaders, getEncodedOutput and addHeaderLine read the state left by the latest
 * wrapStream call. The certificate list keeps the signer at index 0 and a CA at index 1.
 */
package ZenriRel;

import java.io.InputStream;
import java.util.Base64;
import java.util.Vector;

class SmimeEncoder
  extends SmimeBase
{
  private boolean includeCerts = false;
  private boolean compressData = false;
  private boolean detachedSignature = true;
  private boolean encryptData = false;
  private boolean encryptFlag = false;
  private boolean includeSignerCert = true;
  private boolean includeChain = true;
  private boolean includeCrl = false;
  private boolean signData = false;
  private boolean compressBeforeSign = false;
  private boolean signAttributes = true;
  private boolean base64Decode = false;
  private boolean keepOriginal = false;
  private String oaepDigest = "sha256";
  private String encryptionLabel = "";
  private String encryptionParam = "";
  /**
   * Passed to both signing streams as the content type of the signed data.
   */
  private String dataOid = "1.2.840.113549.1.7.1";
  private String digestOid = "";
  private boolean noHeaders = false;
  private String headers = "";
  private String encryptionAlgorithm = "";
  private int keySize = 0;
  private String hashAlgorithm = "";
  /**
   * Its size is passed to EnvelopedStream as the recipient count.
   */
  private Vector recipients = new Vector();
  /**
   * Index 0 holds the signer certificate and index 1 the CA certificate; either slot may be null
   * after a setter pads the list.
   */
  private Vector certChain = new Vector();
  private int lineLength = 0;
  private int strength = 0;
  private int signingFlag = 0;
  /**
   * Replaced on every wrapStream call, and again when compression runs before signing, so it
   * always wraps the stream that the signer reads.
   */
  private DigestStream digestStream = null;
  private DebugLog debugLog = null;
  
  SmimeEncoder(Object smc)
  {
    super(smc);
  }
  
  /**
   * Leaves base64Decode, dataOid, digestOid, lineLength, strength and signingFlag unchanged.
   * recipients gets a new Vector, so a Vector passed earlier to setRecipients is not emptied,
   * while certChain is cleared in place.
   */
  public void reset()
  {
    includeCerts = false;
    compressData = false;
    detachedSignature = true;
    encryptData = false;
    encryptFlag = false;
    includeSignerCert = true;
    includeChain = true;
    includeCrl = false;
    signData = false;
    compressBeforeSign = false;
    signAttributes = true;
    keepOriginal = false;
    oaepDigest = "sha256";
    encryptionLabel = "";
    encryptionParam = "";
    noHeaders = false;
    headers = "";
    encryptionAlgorithm = "";
    keySize = 0;
    hashAlgorithm = "";
    recipients = new Vector();
    certChain.clear();
    digestStream = null;
    debugLog = null;
  }
  
  /**
   * Returns null until wrapStream has run; after that it is the digest of the current
   * DigestStream.
   */
  public byte[] getEncodedOutput()
  {
    if (digestStream == null) {
      return null;
    }
    return digestStream.getDigest();
  }
  
  public Vector getRecipients()
  {
    return recipients;
  }
  
  public void setRecipients(Vector recipients)
  {
    this.recipients = recipients;
  }
  
  public Certificate2 getSignerCertificate()
  {
    // Also returns null when only a CA was set, because setCaCertificate fills slot 0 with null.
    return certChain.size() > 0 ? (Certificate2)certChain.get(0) : null;
  }
  
  public void setCaCertificate(Certificate2 caCertificate)
  {
    if (caCertificate != null)
    {
      // Pads with nulls so index 1 exists even when no signer was set yet; a null argument changes
      // nothing.
      while (certChain.size() < 2) {
        certChain.add(null);
      }
      certChain.setElementAt(caCertificate, 1);
    }
  }
  
  public void setSignerCertificate(Certificate2 signerCertificate)
  {
    if (signerCertificate != null) {
      // A later call replaces the signer in place and keeps any CA at index 1.
      if (certChain.size() == 0) {
        certChain.add(signerCertificate);
      } else {
        certChain.setElementAt(signerCertificate, 0);
      }
    }
  }
  
  public void setLineLength(int lineLength)
  {
    this.lineLength = lineLength;
  }
  
  public void setStrength(int strength)
  {
    this.strength = strength;
  }
  
  public String getEncryptionAlgorithm()
  {
    // The stored value is an OID, so it is mapped back to a name. For AES or RC2 the CBC mode and
    // key size are appended: AES with keySize 256 gives AESCBC256.
    String s = AlgorithmOids.toName(encryptionAlgorithm);
    if ((!StringUtil2.isNullOrEmpty(s)) && ((s.equalsIgnoreCase("AES")) || (s.equalsIgnoreCase("RC2")))) {
      s = s + "CBC" + keySize;
    }
    return s;
  }
  
  // the key size follows from the algorithm name or OID; the algorithm is then stored as an OID
  public void setEncryptionAlgorithm(String algorithm)
  {
    // Upper-casing first makes the name matches case-insensitive; a null argument throws a
    // NullPointerException here.
    encryptionAlgorithm = StringUtil2.normalize(algorithm.toUpperCase());
    if (encryptionAlgorithm.equals("RC2CBC40")) {
      keySize = 40;
    } else if (encryptionAlgorithm.equals("RC2CBC64")) {
      keySize = 64;
    } else if (encryptionAlgorithm.equals("RC2CBC128")) {
      keySize = 128;
    } else if ((encryptionAlgorithm.equals("AESCBC128")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2"))) {
      keySize = 128;
    } else if ((encryptionAlgorithm.equals("AESCBC192")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.22"))) {
      keySize = 192;
    } else if ((encryptionAlgorithm.equals("AESCBC256")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.42"))) {
      keySize = 256;
    } else if ((encryptionAlgorithm.equals("AESGCM")) || (encryptionAlgorithm.equals("AESGCM128")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.6"))) {
      keySize = 128;
    } else if ((encryptionAlgorithm.equals("AESGCM192")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.26"))) {
      keySize = 192;
    } else if ((encryptionAlgorithm.equals("AESGCM256")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.46"))) {
      keySize = 256;
    } else {
      keySize = 0;
    }
    encryptionAlgorithm = AlgorithmOids.toOid(encryptionAlgorithm);
    // For these two OIDs a size of 0 means no size was given, so 128 is used.
    if (((encryptionAlgorithm.equals("1.2.840.113549.3.2")) || (encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2"))) && (keySize == 0)) {
      keySize = 128;
    }
  }
  
  public boolean isEncrypted()
  {
    return encryptFlag;
  }
  
  public void setEncrypted(boolean flag)
  {
    encryptFlag = flag;
  }
  
  public void setBase64Decode(boolean flag)
  {
    base64Decode = flag;
  }
  
  public void setOaepDigest(String digest)
  {
    oaepDigest = digest;
  }
  
  public void setEncryptionLabel(String label)
  {
    encryptionLabel = label;
  }
  
  public void setEncryptionParam(String param)
  {
    encryptionParam = param;
  }
  
  public void setIncludeCerts(boolean b)
  {
    includeCerts = b;
  }
  
  public void setDetachedSignature(boolean b)
  {
    detachedSignature = b;
  }
  
  public void setIncludeChain(boolean b)
  {
    includeChain = b;
  }
  
  public void setIncludeCrl(boolean b)
  {
    includeCrl = b;
  }
  
  public void setIncludeSignerCert(boolean b)
  {
    includeSignerCert = b;
  }
  
  public void setHashAlgorithm(String algorithm)
  {
    hashAlgorithm = algorithm;
  }
  
  public void setDigestOid(String oid)
  {
    digestOid = oid;
  }
  
  public void addHeaderLine(String key, String signature, String cancellationReason, String originalRequest)
  {
    // Throws a NullPointerException if wrapStream has not yet created digestStream.
    digestStream.addHeader(key, signature, cancellationReason, originalRequest);
  }
  
  public String getHeaders()
  {
    return headers;
  }
  
  public boolean isCompressBeforeSign()
  {
    return compressBeforeSign;
  }
  
  public void setCompressBeforeSign(boolean b)
  {
    compressBeforeSign = b;
  }
  
  public void setDebugLog(DebugLog log)
  {
    debugLog = log;
  }
  
  public boolean isDebugEnabled()
  {
    return (debugLog != null) && (debugLog.isEnabled());
  }
  
  public boolean isSignAttributes()
  {
    return signAttributes;
  }
  
  public void setSignAttributes(boolean b)
  {
    signAttributes = b;
  }
  
  public boolean isNoHeaders()
  {
    return noHeaders;
  }
  
  public void setNoHeaders(boolean noHeaders)
  {
    this.noHeaders = noHeaders;
  }
  
  // wraps the input in the requested layers: compression (before or after signing), signing, then encryption
  public InputStream wrapStream(InputStream in, boolean doEncrypt, boolean doCompress, boolean doSign, String inputHeaders, boolean encodeOutput, int hashType)
  {
    if (!StringUtil2.isNullOrEmpty(inputHeaders)) {
      log(debugLog, 2, new StringBuilder().append("Input headers: ").append(inputHeaders).toString());
    }
    boolean base64Out = encodeOutput;
    encryptData = doEncrypt;
    compressData = doCompress;
    signData = doSign;
    // A caller hash id of 0 means use hashAlgorithm. If that is still empty, hashAlgorithmId
    // throws ApiException 10194.
    if ((doSign) && (hashType == 0)) {
      hashType = hashAlgorithmId(hashAlgorithm);
    }
    InputStream s = in;
    if (isDebugEnabled()) {
      s = new TeeInputStream(in, debugLog, ".input", inputHeaders);
    }
    if (base64Decode)
    {
      // Requires non-null inputHeaders when base64Decode is set. The match is a lower-case
      // substring with exactly one space after the colon; any other transfer encoding passes
      // through undecoded.
      if (inputHeaders.toLowerCase().contains("content-transfer-encoding: base64")) {
        s = Base64.getMimeDecoder().wrap(s);
      } else if (inputHeaders.toLowerCase().contains("content-transfer-encoding: quoted-printable")) {
        s = new ProducedInputStream(s, "") {
          protected byte[] produce(byte[] content) {
            return new QuotedPrintableDecoder().decode(content, 0, content.length);
          }
        };
      }
    }
    // headers is reset here so that a call with no layers enabled leaves getHeaders empty.
    digestStream = new DigestStream(s, inputHeaders, hashType);
    headers = "";
    s = digestStream;
    if ((doCompress) && (compressBeforeSign))
    {
      log(debugLog, 2, "Compression enabled");
      log(debugLog, 1, "Beginning compression");
      // headers is always empty at this point, so the compressed part carries only the input
      // content.
      s = new CompressStream(s, headers, debugLog);
      // Base64 is applied here only when no signing or encryption layer follows; otherwise the
      // outer layer decides the transfer encoding.
      boolean xbase64 = (base64Out) && (!doSign) && (!doEncrypt);
      headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
      headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
      headers = headers + "Content-Transfer-Encoding: " + (xbase64 ? "base64" : "binary") + "\r\n\r\n";
      if (xbase64) {
        s = new Base64EncodeStream(s);
      }
      if (isDebugEnabled()) {
        s = new TeeInputStream(s, debugLog, ".compress", headers);
      }
      // A new digest stream over the compressed output makes the signer sign, and getEncodedOutput
      // report, the compressed form.
      digestStream = new DigestStream(s, headers, hashType);
    }
    if (doSign)
    {
      String algorithm = hashAlgorithmName(hashType);
      // Signed output is Base64 encoded only when it is outermost: no encryption follows, and no
      // compression follows (compression is off or already done). Example: encodeOutput true with
      // compression after signing gives b64 false.
      boolean b64 = (base64Out) && (!doEncrypt) && ((!doCompress) || (compressBeforeSign));
      log(debugLog, 1, "Beginning signing");
      if (detachedSignature)
      {
        log(debugLog, 2, "Signature detached");
        String boundary = generateBoundary();
        log(debugLog, 2, new StringBuilder().append("Generated boundary: ").append(boundary).toString());
        // The detached branch never wraps its output in Base64 and writes no
        // Content-Transfer-Encoding header; the micalg value comes from hashAlgorithmName.
        s = new SmimeSigningStream(digestStream, boundary, includeCerts, includeSignerCert, includeChain, includeCrl, hashType, certChain, signAttributes, noHeaders, lineLength);
        ((SmimeSigningStream)s).setDataContentType(dataOid);
        ((SmimeSigningStream)s).setUseBuffering(signingFlag != 0);
        ((SmimeSigningStream)s).setCapabilities(digestOid);
        ((SmimeSigningStream)s).setValidateChain(keepOriginal);
        headers = "MIME-Version: 1.0\r\n";
        headers = headers + "Content-Type: multipart/signed; protocol=\"" + "application/pkcs7-signature" + "\"; micalg=" + algorithm + "; boundary=\"" + boundary + "\"\r\n\r\n";
      }
      else
      {
        log(debugLog, 2, "Signature non-detached");
        s = new SignedDataStream(digestStream, includeSignerCert, includeChain, includeCrl, hashType, certChain, signAttributes, noHeaders, lineLength, dataOid, keepOriginal, debugLog);
        headers = "MIME-Version: 1.0\r\n";
        headers += "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n";
        if (b64) {
          headers += "Content-Transfer-Encoding: base64\r\n";
        }
        headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
        if (b64) {
          s = new Base64EncodeStream(s);
        }
      }
      if (isDebugEnabled()) {
        s = new TeeInputStream(s, debugLog, ".sign", headers);
      }
    }
    // Here compression receives the signed part's headers, so the signed MIME entity, headers
    // included, ends up inside the compressed data.
    if ((doCompress) && (!compressBeforeSign))
    {
      log(debugLog, 2, "Compression enabled");
      log(debugLog, 1, "Beginning compression");
      s = new CompressStream(s, headers, debugLog);
      boolean xbase64 = (base64Out) && (!doEncrypt);
      headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
      headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
      headers = headers + "Content-Transfer-Encoding: " + (xbase64 ? "base64" : "binary") + "\r\n\r\n";
      if (xbase64) {
        s = new Base64EncodeStream(s);
      }
      if (isDebugEnabled()) {
        s = new TeeInputStream(s, debugLog, ".compress", headers);
      }
    }
    if (doEncrypt)
    {
      log(debugLog, 1, "Beginning encryption");
      // The inner layer's headers go into the envelope. Example: detached signing plus encryption
      // passes the multipart/signed headers, and the outer headers become enveloped-data.
      s = new EnvelopedStream(s, headers, recipients, recipients.size(), encryptionAlgorithm, keySize, encryptFlag, oaepDigest, encryptionLabel, encryptionParam, strength, debugLog);
      headers = "MIME-Version: 1.0\r\n";
      headers += "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n";
      // Uses encodeOutput directly because encryption is always the outermost layer.
      if (encodeOutput) {
        headers += "Content-Transfer-Encoding: base64\r\n";
      }
      headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
      // These three OIDs are the AES-GCM ones accepted by setEncryptionAlgorithm, so GCM output is
      // labelled authEnveloped-data.
      if ((StringUtil2.equalsIgnoreCase(encryptionAlgorithm, "2.16.840.1.101.3.4.1.6")) || (StringUtil2.equalsIgnoreCase(encryptionAlgorithm, "2.16.840.1.101.3.4.1.26")) || (StringUtil2.equalsIgnoreCase(encryptionAlgorithm, "2.16.840.1.101.3.4.1.46"))) {
        headers = headers.replace("smime-type=enveloped-data", "smime-type=authEnveloped-data");
      }
      if (encodeOutput) {
        s = new Base64EncodeStream(s);
      }
      if (isDebugEnabled()) {
        s = new TeeInputStream(s, debugLog, ".encrypt", headers);
      }
    }
    return s;
  }
  
  /**
   * Maps names and OIDs to ids 1 to 6, with SHA-224 as 3 and SHA-256 as 4. Names are compared in
   * lower case; OIDs must match exactly.
   */
  private static int hashAlgorithmId(String name)
  {
    int id;
    if ((name.toLowerCase().equals("sha1")) || (name.toLowerCase().equals("sha-1")) || (name.equals("1.3.14.3.2.26"))) {
      id = 1;
    } else if ((name.toLowerCase().equals("md5")) || (name.equals("1.2.840.113549.2.5"))) {
      id = 2;
    } else if ((name.toLowerCase().equals("sha-256")) || (name.equals("2.16.840.1.101.3.4.2.1"))) {
      id = 4;
    } else if ((name.toLowerCase().equals("sha-384")) || (name.equals("2.16.840.1.101.3.4.2.2"))) {
      id = 5;
    } else if ((name.toLowerCase().equals("sha-512")) || (name.equals("2.16.840.1.101.3.4.2.3"))) {
      id = 6;
    } else if ((name.toLowerCase().equals("sha-224")) || (name.equals("2.16.840.1.101.3.4.2.4"))) {
      id = 3;
    } else {
      throw new ApiException(10194, "Unrecognized hash algorithm.");
    }
    return id;
  }
  
  /**
   * Inverse of hashAlgorithmId for ids 1 to 6; any other id yields an empty micalg name.
   */
  private static String hashAlgorithmName(int id)
  {
    String name = "";
    if (id == 1) {
      name = "sha1";
    } else if (id == 2) {
      name = "md5";
    } else if (id == 4) {
      name = "sha-256";
    } else if (id == 5) {
      name = "sha-384";
    } else if (id == 6) {
      name = "sha-512";
    } else if (id == 3) {
      name = "sha-224";
    }
    return name;
  }
  
  private String generateBoundary()
  {
    // The boundary depends only on this object's hashCode, hashed and hex encoded with a fixed
    // prefix.
    byte[] b = StringUtil2.intToBytes(hashCode());
    DigestGenerator si = new DigestGenerator(null, new Object());
    si.setInput(b);
    try
    {
      si.setAlgorithm(1);
      si.setOutputFormat(2);
    }
    catch (ApiException e) {}
    return "boundary" + StringUtil2.toHex(si.getOutput());
  }
  
  private static void log(DebugLog log, int level, String message)
  {
    // A message is written only when the log's level is at least the message level, so level 1
    // progress lines show at lower verbosity than level 2 details.
    if ((log != null) && (log.getLevel() >= level) && (log.isEnabled())) {
      log.write(level, message, "INFO");
    }
  }
}
