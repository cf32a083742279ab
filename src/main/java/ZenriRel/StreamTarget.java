/*
 * Adds stream opening, byte writing, length setting and open-state checks to ByteStore.
 */
package ZenriRel;

import java.io.OutputStream;

interface StreamTarget extends ByteStore {

  OutputStream openStream(int len, boolean autoType);

  void writeBytes(int reserved, byte[] b, int opts, int execOpts);

  void setLength(int autoType, int len);

  boolean isOpen(int reserved);

}
