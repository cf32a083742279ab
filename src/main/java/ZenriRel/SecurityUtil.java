package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.security.auth.x500.X500Principal;

// Security helpers: loading key/config material and comparing X.500 names.
final class SecurityUtil {
  private SecurityUtil() {
  }

  static byte[] loadBytes(String location) throws IOException {
    if (location == null || location.isEmpty())
      throw new IOException("No file was given to load.");
    String path = location.startsWith("file://") ? location.substring("file://".length()) : location;
    File file = new File(path);
    if (!file.isFile())
      throw new IOException("The file " + location + " does not exist.");
    return Files.readAllBytes(file.toPath());
  }

  static boolean namesEqual(String first, String second) {
    if (first == null || second == null)
      return first == second;
    try {
      return new X500Principal(first).equals(new X500Principal(second));
    } catch (IllegalArgumentException e) {
      return first.trim().equalsIgnoreCase(second.trim());
    }
  }

  static boolean verifySignature(Certificate2 signer, AlgorithmIdentifier algorithm, byte[] data, byte[] signature) throws Exception {
    java.security.Signature verifier = java.security.Signature.getInstance(algorithm.algorithm.oid);
    verifier.initVerify(signer.getCertificate().getPublicKey());
    verifier.update(data);
    return verifier.verify(signature);
  }
}
