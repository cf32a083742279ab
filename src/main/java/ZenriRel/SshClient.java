/*
 * Wraps an SftpEngine and relays each engine callback to an optional SftpListener, usually under a
 * different method name with the arguments unchanged; with no listener the callbacks are dropped.
 * The constructor registers this object as the event sink and, when no connection is given, also
 * as the connection argument. It then applies fixed defaults while the engine's initializing flag
 * is raised. convertString delegates to the engine and rethrows its ApiException unchecked.
 */
package ZenriRel;

/**
 * Configures an SSH session and forwards its events to a listener.
 */
public class SshClient implements SshEventListener {
  private SftpEngine client = null;
  private SftpListener listener = null;

  public SshClient() {
   this(null);
  }

  public SshClient(SftpListener listener) {
    this(listener, null);
  }

  public SshClient(SftpListener listener, Object connection) {
    this.listener = listener;

    try {
        // With a null connection, this instance is passed in its place.
        client = new SftpEngine(this, connection == null ? this : connection);
        // Raised for the setters below; an ApiException from any of them is swallowed, so the flag
        // is still lowered after the try block.
        client.initializing = true;
        client.setKeepAlive(false);
        client.setLocalHost("");
        client.setLocalPort(0);
        client.setVerbose(false);
        client.setUser("");
        client.setAuthMode(2);
        ((SshTransport) client).setCompressionAlgorithms("none,zlib");
        ((SshTransport) client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
        ((SshTransport) client).setMacAlgorithms("");
        client.setHost("");
        // Port 22 is the standard SSH port.
        client.setPort(22);
        client.setPassword("");
        client.setConnectFlags(0L);
        client.setTimeout(60);
    }
    catch (ApiException e) {
        // Ignored.
    }
    client.initializing = false;
  }

  /**
   * Returns the engine's conversion of the input; an ApiException surfaces as an unchecked
   * WrappedException, so callers need no throws clause.
   */
  public String convertString(String base64Bytes) {
    try {
        return client.convert(base64Bytes);
    } catch (ApiException e) {
        throw new WrappedException(e);
    }
  }

  /**
   * Each callback below is a pass-through guarded by a null listener check; this one maps to
   * writeError.
   */
  @Override
  public void writeIntText(int id, String value) {
    if (listener != null) {
      listener.writeError(id, value);
    }
  }

  @Override
  public void writeNamedIntText(String key, int value1, String value2) {
    if (listener != null) {
      listener.writeHeader(key, value1, value2);
    }
  }

  @Override
  public void writeFullEntry(String path, String header, boolean hasHeader2, long size, String sha256,
      boolean text) {
    if (listener != null) {
      listener.writeFile(path, header, hasHeader2, size, sha256, text);
    }
  }

  @Override
  public void writeTextItem(int id1, String id2) {
    if (listener != null) {
      listener.writeWarning(id1, id2);
    }
  }

  @Override
  public void writePairItem(int sequence, String key, String value) {
    if (listener != null) {
      listener.writeRow(sequence, key, value);
    }
  }

  @Override
  public void writeTripleItem(int sequence, String key, String value, String header) {
    if (listener != null) {
      listener.writeCell(sequence, key, value, header);
    }
  }

  @Override
  public void writeNoteItem(int valueType, String rowString, String value) {
    if (listener != null) {
      listener.writeNote(valueType, rowString, value);
    }
  }

  @Override
  public void writeNamesItem(String[] lengths) {
    if (listener != null) {
      listener.writeNames(lengths);
    }
  }

  @Override
  public void writeTableItem(String path, String key, String content, String data2, boolean broadcast) {
    if (listener != null) {
      listener.writeTable(path, key, content, data2, broadcast);
    }
  }

  @Override
  public void writeBlobItem(byte[] type, String promptTypes, String targetPath, String spec, String tableName,
      String basePrefix, boolean[] indexInfo) {
    if (listener != null) {
      listener.writeBlob(type, promptTypes, targetPath, spec, tableName, basePrefix, indexInfo);
    }
  }

  @Override
  public void writeMessage(String name) {
    if (listener != null) {
      listener.writeText(name);
    }
  }

  @Override
  public void writeTypedItem(int sequence, String celA, String key) {
    if (listener != null) {
      listener.writeLine(sequence, celA, key);
    }
  }

  /**
   * The only callback whose target name differs most: it becomes writeRecordChunk with the
   * arguments in the same order.
   */
  @Override
  public void writeBinaryItem(int batchSize, String columnValueA, String columnKey, long success,
      int failed, byte[] messageData, boolean[] stringsReturned) {
    if (listener != null) {
      listener.writeRecordChunk(batchSize, columnValueA, columnKey, success, failed, messageData,
          stringsReturned);
    }
  }
}
