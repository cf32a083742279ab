/*
 * Adapts the base metadata layer to a Kafka provider. After the base connect it installs settings
 * that allow DDL, reserve ALTER, leave identifiers unquoted and mark the source read-only.
 * SourceCommand statements become a SELECT over the table's columns before the base rewrite runs,
 * and temp tables are created with a copy of the options.
 */
package ZenriRel;

public class KafkaDialect
  extends BaseMetaData
{
  public KafkaDialect(ProviderApi connection)
  {
    super(connection);
  }

  @Override
  public String getProviderName()
  {
    return "ApacheKafka";
  }

  @Override
  protected void onConnect(boolean update) throws Exception
  {
    // configureKafka replaces this.settings wholesale via createSettings(), so it runs after the
    // base connect.
    super.onConnect(update);

    configureKafka();
  }

  public static boolean isKafkaUrl(String url)
  {
    // Case-insensitive substring test; a null or empty URL gives false.
    return (!StringUtils.isEmpty(url)) && ((
      StringUtils.containsIgnoreCase(url, "kafka")) || 
      (StringUtils.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver")));
  }

  private void configureKafka()
  {
    this.settings = createSettings();
    this.settings.supportsDdl = true;

    String[] original = this.settings.reservedWords;
    // The array is one slot longer so ALTER goes last: with five words, ALTER lands at index 5.
    String[] words = new String[original.length + 1];
    System.arraycopy(original, 0, words, 0, original.length);
    words[(words.length - 1)] = "ALTER";
    this.settings.reservedWords = words;
    this.settings.quoteIdentifiers = false;
    this.settings.readOnly = true;
  }


  
  @Override
  public String rewriteCommand(AbstractSourceObject statement)
    throws Exception
  {
    if ((statement instanceof StatementCommand) && ((((StatementCommand)statement)
      .getCommand() instanceof SourceCommand))) {
      SourceCommand command = (SourceCommand)((StatementCommand)statement).getCommand();

      SqlIdentifier table = statement.getTable();
      FieldMetadata[] fields = getColumns2(table.getName(), table.getAlias(), table.getValue(), (String)null);

      SelectStatement select = new SelectStatement(null);
      select.setTable(table);

      // Kafka's Offset, Timestamp and Partition columns are left out of the select list
      CloneableList columns = new CloneableList<>();
      for (FieldMetadata field : fields) {
        // Both this filter and the new column's name use getTypeName(), and the comparison ignores
        // case.
        if ((!StringUtils.equalsIgnoreCase(field.getTypeName(), "Offset")) && (!StringUtils.equalsIgnoreCase(field.getTypeName(), "Timestamp")) && (!StringUtils.equalsIgnoreCase(field.getTypeName(), "Partition")))
        {

          columns.add(
            new FieldExpression2(field.getTypeName()));
        }
      }
      for (FieldExpression column : command.getExtraColumns()) {
        columns.add(column);
      }
      select.setColumns(columns);

      return super.rewriteCommand(select);
    }

    return super.rewriteCommand(statement);
  }


  
  @Override
  public IntRunBuffer createTempTable(QueryResult result, SqlIdentifier tableName, ExecutionOptions options)
    throws Exception
  {
    // Copying keeps the caller's options unchanged.
    ExecutionOptions localOptions = options.copyOptions();
    if (localOptions.hasFlag(1)) {
      // Each mask clears one bit of excludedFlags (values 8, 32, 4 and 16), so 0x3C becomes 0
      // while the other bits stay.
      localOptions.excludedFlags &= 0xFFFFFFF7;
      localOptions.excludedFlags &= 0xFFFFFFDF;
      localOptions.excludedFlags &= 0xFFFFFFFB;
      localOptions.excludedFlags &= 0xFFFFFFEF;
      reportIssue(2, LogCategory.DDL
        .keyFor(getConnectionName()), "The column data type/size/drop/name alteration are disabled.", new Object[0]);
    }
    return super.createTempTable(result, tableName, localOptions);
  }
}
