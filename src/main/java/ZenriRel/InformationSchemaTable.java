package ZenriRel;

// A table of the MySQL front's information_schema: its rows are made, when the table is read, from the metadata of the schemas its connection serves.
abstract class InformationSchemaTable {
  protected final SchemaConnection connection;
  protected final FieldMetadata[] columns;
  protected final Logger logger;
  protected final String logSource;
  protected final DateUtil timestamp = DateUtil.now();
  protected String tableFilter;

  protected InformationSchemaTable(SchemaConnection connection, FieldMetadata[] columns) {
    this.connection = connection;
    this.columns = columns;
    this.logger = connection.getLogger();
    this.logSource = LogCategory.SCHEMA.get(getClass().getSimpleName());
  }

  protected SchemaConnection getCatalog() {
    return connection;
  }

  public abstract Result createCursor() throws Exception;
}
