/*
 * Transformer that returns a JDBC Blob's binary stream and passes null and every non-Blob value
 * through unchanged.
 */
package ZenriRel;

import java.sql.Blob;

class BlobToStreamConverter implements Transformer {

  @Override
  public Object transform(Object blob, ExecutionOptions ctx) throws Exception {
    if (blob == null) return null;

    try {
      if (blob instanceof Blob) {
        return ((Blob) blob).getBinaryStream();
      } else {
        return blob;
      }
    } catch (Exception ex) {
      // A failure reading the stream is rethrown with only the original message.
      throw new ApiException3("Blob2BinaryStreamCast", ex.getMessage());
    }
  }
}
