package ZenriRel;

import java.nio.charset.Charset;

// What an export of results to a MySQL client works with: the connection and server version it runs for, its handler, the client's charset and where its bytes and packets go.
abstract class AbstractExportContext {
  protected final long connectionId;
  protected final String version;
  protected final ExportHandler exportHandler;

  protected AbstractExportContext(long connectionId, String version, ExportHandler exportHandler) {
    this.connectionId = connectionId;
    this.version = version;
    this.exportHandler = exportHandler;
  }

  public abstract int getDefaultBlockSize();

  public abstract Charset getCharset();

  public abstract int getBlockSize();

  public abstract ByteRangeWriter getHandler();

  public abstract ServerConnection getConnection();

  public abstract ConnectionConfig getConfig();

  public abstract PacketReader getWriter();
}
