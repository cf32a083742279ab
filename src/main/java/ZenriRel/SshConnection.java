/*
 * Wraps an SCP client to run remote commands over SSH, and forwards every event the client raises
 * to an optional sink. The constructor configures the client with fixed defaults, among them no
 * overwrite, 0600 file permissions, port 22, a 60 second timeout and the listed cipher and
 * compression choices. After that, execute sends a command and returns the client's string result.
 * Each event method passes its arguments unchanged to the wrapped writer and does nothing when the
 * writer is null.
 */
package ZenriRel;

public class SshConnection implements SshEventSink
{
  private SshEventSink writer  = null  ;
  private ScpClient client = null;
  
  public SshConnection()
  {
    this(null);
  }
  
  public SshConnection(SshEventSink writer)
  {
    this(writer, null);
  }
  
  /**
   * The lock defaults to this connection; the client also takes this object as its event sink, so
   * client events come back through the methods below.
   */
  public SshConnection(SshEventSink writer, Object lock)
  {
    this.writer = writer;
    try
    {
      client = new ScpClient(this, lock != null ? lock : this);
      // configuring is raised around the setup calls. If a setter throws, the remaining settings
      // are skipped, yet the error is ignored and configuring is still cleared.
      client.configuring = true;
      client.setOverwrite(false);
      client.setFilePermissions("0600");
      client.setLocalFile("");
      client.setStartOffset(0);
      client.setRecursive(false);
      client.setRemoteFile("");
      client.setRemotePath("");
      client.setAuthMode(2);
      ((SshTransport)client).setCompressionAlgorithms("none,zlib");
      ((SshTransport)client)
        .setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      ((SshTransport)client).setMacAlgorithms("");
      client.setSshHost("");
      client.setSshPort(22);
      client.setSshUser("");
      client.setTimeout(60);
    }
    catch (ApiException ex) {}
    client.configuring = false;
  }
  
  public String execute(String command)
  {
    // Client failures surface as an unchecked ApiRuntimeException wrapping the original exception.
    try
    {
      return client.executeCommand(command);
    }
    catch (ApiException ex)
    {
      throw new ApiRuntimeException(ex);
    }
  }
  
  @Override
  public void writeTextAt(int column, String text)
  {
    // With no writer, events are dropped without error; every forwarding method below follows the
    // same pattern.
    if (writer != null) {
      writer.writeTextAt(column, text);
    }
  }
  
  @Override
  public void writeNamedText(String key, int column, String value)
  {
    if (writer != null) {
      writer.writeNamedText(key, column, value);
    }
  }
  
  @Override
  public void writeTextValue(int column, String value)
  {
    if (writer != null) {
      writer.writeTextValue(column, value);
    }
  }
  
  @Override
  public void writeThreeFields(int fileId, String filePath, String fileNumber, String isIsaReq)
  {
    if (writer != null) {
      writer.writeThreeFields(fileId, filePath, fileNumber, isIsaReq);
    }
  }
  
  @Override
  public void writeFourFields(int textCode, String text1, String text2, String text3, String text4)
  {
    if (writer != null) {
      writer.writeFourFields(textCode, text1, text2, text3, text4);
    }
  }
  
  @Override
  public void writeMessage(int fileNumber, String message, String exceptionMessage)
  {
    if (writer != null) {
      writer.writeMessage(fileNumber, message, exceptionMessage);
    }
  }
  
  @Override
  public void writeLines(String[] lines)
  {
    if (writer != null) {
      writer.writeLines(lines);
    }
  }
  
  @Override
  public void writeListing(String rootPath, String prefix, String suffix, String[] allowedExtensions, boolean filesOnly)
  {
    if (writer != null) {
      writer.writeListing(rootPath, prefix, suffix, allowedExtensions, filesOnly);
    }
  }
  
  @Override
  public void writeData(byte[] data, String contentType, String subject, String fileName, String templateFileName, String fileNumber, boolean[] encode)
  {
    if (writer != null) {
      writer.writeData(data, contentType, subject, fileName, templateFileName, fileNumber, encode);
    }
  }
  
  @Override
  public void writeLine(String line)
  {
    if (writer != null) {
      writer.writeLine(line);
    }
  }
  
  @Override
  public void writeFieldArray(int applicationDataPosition, String columnsRequested, String valuesRequested, String errorMessage, String[] failedColumns)
  {
    if (writer != null) {
      writer.writeFieldArray(applicationDataPosition, columnsRequested, valuesRequested, errorMessage, failedColumns);
    }
  }
  
  @Override
  public void writeBinaryBlock(int applicationDataPosition, String responseType, String responseSubtype, String responseCode, long headerValue, int headerWarning, byte[] data)
  {
    if (writer != null) {
      writer.writeBinaryBlock(applicationDataPosition, responseType, responseSubtype, responseCode, headerValue, headerWarning, data);
    }
  }
}
