package ZenriRel;

public class KafkaDialect
  extends GoogleBigQueryBase
{
  public KafkaDialect(ProviderApi connection)
  {
    super(connection);
  }

  @Override
  public String getDialectName()
  {
    return "ApacheKafka";
  }

  @Override
  protected void configure(boolean update) throws Exception
  {
    super.configure(update);

    configureKafka();
  }

  public static boolean isKafkaUrl(String url)
  {
    return (!StringUtils.isEmpty(url)) && ((
      StringUtils.containsIgnoreCase(url, "kafka")) || 
      (StringUtils.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver")));
  }

  private void configureKafka()
  {
    this.settings = createSettings();
    this.settings.supportsDdl = true;

    String[] original = this.settings.reservedWords;
    String[] words = new String[original.length + 1];
    System.arraycopy(original, 0, words, 0, original.length);
    words[(words.length - 1)] = "ALTER";
    this.settings.reservedWords = words;
    this.settings.quoteIdentifiers = false;
    this.settings.readOnly = true;
  }


  
  @Override
  public String rewriteQuery(AbstractSourceObject statement)
    throws Exception
  {
    if ((statement instanceof StatementCommand) && ((((StatementCommand)statement)
      .getCommand() instanceof SourceCommand))) {
      SourceCommand command = (SourceCommand)((StatementCommand)statement).getCommand();

      SqlIdentifier table = statement.getTable();
      FieldMetadata[] fields = describeColumns(table.getName(), table.getAlias(), table.getValue(), (String)null);

      TableSelect select = new TableSelect(null);
      select.setTable(table);

      // Kafka's Offset, Timestamp and Partition columns are left out of the select list
      CloneableList columns = new CloneableList<>();
      for (FieldMetadata field : fields) {
        if ((!StringUtils.equalsIgnoreCase(field.getTypeName(), "Offset")) && (!StringUtils.equalsIgnoreCase(field.getTypeName(), "Timestamp")) && (!StringUtils.equalsIgnoreCase(field.getTypeName(), "Partition")))
        {

          columns.add(
            ColumnFactory.fromField(field));
        }
      }
      for (SourceColumn column : command.getExtraColumns()) {
        columns.add(column);
      }
      select.setColumns(columns);

      return super.rewriteQuery(select);
    }

    return super.rewriteQuery(statement);
  }


  
  @Override
  public Result createTempTable(ResultSource result, SqlIdentifier tableName, ExecutionOptions options)
    throws Exception
  {
    ExecutionOptions localOptions = options.copyOptions();
    if (localOptions.hasFlag(1)) {
      localOptions.excludedFlags &= 0xFFFFFFF7;
      localOptions.excludedFlags &= 0xFFFFFFDF;
      localOptions.excludedFlags &= 0xFFFFFFFB;
      localOptions.excludedFlags &= 0xFFFFFFEF;
      reportIssue(2, LogCategory.DDL
        .keyFor(getTag()), "The column data type/size/drop/name alteration are disabled.", new Object[0]);
    }
    return super.createTempTable(result, tableName, localOptions);
  }
}
