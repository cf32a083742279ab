package ZenriRel;

import java.nio.charset.Charset;

final class ExportContext extends AbstractExportContext {
   private final ByteRangeWriter handler;
   private final ServerConnection connection;
   private final ConnectionConfig config;
   private final PacketReader writer;

   public ExportContext(ServerConnection connection, ConnectionConfig config, String version, ExportHandler handler, ByteRangeWriter writer, PacketReader packetReader) {
      super(connection.session.getId(), version, handler);
      this.connection = connection;
      this.config = config;
      // The writer argument is kept as handler and packetReader as writer. The getters return them
      // under those names.
      this.handler = writer;
      this.writer = packetReader;
   }

   @Override
   public int getDefaultBlockSize() {
      // Uses the client character set, unlike getBlockSize. A missing or unknown name gives 8.
      CharsetInfo memCharset = CharsetInfo.forName(this.config.variables.get(SessionVariables.CHARACTER_SET_CLIENT));
      return memCharset == null?8:memCharset.getBlockSize();
   }

   @Override
   public Charset getCharset() {
      String memCharset = this.config.variables.get(SessionVariables.CHARACTER_SET_RESULTS);
      // The results character set is used first. When it is null or empty, the connection
      // character set is used instead.
      if(Strings.isNullOrEmpty(memCharset)) {
         memCharset = this.config.variables.get(SessionVariables.CHARACTER_SET_CONNECTION);
      }

      CharsetInfo memCharset1 = CharsetInfo.forName(memCharset);
      // An unrecognised name falls back to CharsetInfo.DEFAULT_CHARSET.
      return memCharset1 != null?memCharset1.getCharset():CharsetInfo.DEFAULT_CHARSET;
   }

   @Override
   public int getBlockSize() {
      String memCharset = this.config.variables.get(SessionVariables.CHARACTER_SET_RESULTS);
      if(Strings.isNullOrEmpty(memCharset)) {
         memCharset = this.config.variables.get(SessionVariables.CHARACTER_SET_CONNECTION);
      }

      CharsetInfo memCharset1 = CharsetInfo.forName(memCharset);
      // Same lookup as getCharset, but an unrecognised name gives 8.
      return memCharset1 != null?memCharset1.getBlockSize():8;
   }

   @Override
   public ByteRangeWriter getHandler() {
      return this.handler;
   }

   @Override
   public ServerConnection getConnection() {
      return this.connection;
   }

   @Override
   public ConnectionConfig getConfig() {
      return this.config;
   }

   @Override
   public PacketReader getWriter() {
      return this.writer;
   }
}
