/*
 * Generates a schema script for either a table or a SOQL-defined view. The script is delivered to
 * a file, an output stream or an encoded FileData output. execute validates inputs and works out
 * the target path. writeTableSchema then builds the script from the table's metadata, or
 * writeViewSchema runs the query limited to one row and builds it from the column names gathered
 * by process. Both end by resetting the request's row and inputs and pushing result, FileData and
 * schemafile outputs.
 */
package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchemaFileBuilder extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
  private final Vector<String> columnNames2 = new Vector<String>();
  private final StringBuilder aliasMapping = new StringBuilder();
  /**
   * Creates a schema file for the table or SOQL view named in the request.
   */
  @Override
  public void execute(ApiRequest request) throws ParseException {
    this.initialize(request);
    if (this.connection instanceof BindOptions) {
      ((BindOptions)this.connection).checkAccess(request.getInput("ConstraintType"), "CreateSchema");
    }
    String tableName = request.getInput("TableName");
    String soql = request.getInput("SOQL");
    String fileName = request.getInput("FileName");
    if (StringUtils.isEmpty(tableName)) {
      throw ErrorFactory3.requiredAttributeError(request, "TableName");
    } else {
      OutputStream stream = (OutputStream)request.getObject("stream:FileStream");
      // WriteToFile defaults to true, and in that case a Location is required to build the schema
      // path.
      boolean writeToFile = StringUtils.toBoolean(this.context.getInput("WriteToFile"), true);
      String location = ((BindOptions)this.connection).getLocation();
      // The path stays empty when WriteToFile is false, which later routes output to the stream or
      // to FileData.
      String schemaPath = "";
      if (writeToFile) {
        if (StringUtils.isEmpty(location)) {
          throw ErrorFactory3.dataSourceNotice("The Location connection property is required if the WriteToFile input is set to true.");
        }

        ((BindOptions)this.connection).requireFeature("diskio", "CreateSchema");

      try {
        String baseName;
        // Without a FileName, the table name is used as the base name of the schema file.
        if (StringUtils.isEmpty(fileName)) {
          baseName = tableName;
        } else {
          baseName = StringUtils.getBaseName(fileName);
        }

        schemaPath = SalesforceQueryBase.qualifyName(location, baseName, "rsd");
      } catch (ApiException3 error) {
        throw ErrorFactory2.dataSourceException(error);
      }
      }

      if (StringUtils.isEmpty(soql)) {
        try {
          this.writeTableSchema(request, schemaPath, tableName, stream);
      } catch (Exception error) {
        throw ErrorFactory2.dataSourceException(error);
      }
      } else {
        String originalTableName = null;
        boolean parseManually = true;
        SelectQuery query = SelectQuery.parse(soql);
        // A query whose table reference has nested parts, or that yields no source, falls back to
        // scanning tokens for the table name.
        if (query.getTableRef() == null || !query.getTableRef().hasNested()) {
          AbstractSourceObject source = query.getSource();
          if (source != null) {
        originalTableName = source.getTableName();
        parseManually = false;
          }
        }

        if (parseManually) {
          try {
        originalTableName = this.extractTableName(soql);
          } catch (Exception error) {
        throw ErrorFactory2.dataSourceException(error);
          }
        }

        this.writeViewSchema(request, tableName, soql, schemaPath, originalTableName, stream);
      }

    }
  }
  // Reads the name after the FROM keyword that is not part of a qualified or listed name.
  private String extractTableName(String soql) throws Exception {
    IdentifierSource tokens = new IdentifierSource(soql);
    tokens.expect("SELECT");

    boolean found;
    Token token;
    // For a query such as SELECT Id FROM Account LIMIT 5, the scan stops at FROM and Account is
    // returned.
    for(found = false; !found; found = !tokens.lookBehind().is(",") && !tokens.lookBehind().is(".") && !tokens.peekRecord().is(".") && !tokens.peekRecord().is(",") && token.is("FROM")) {
      token = tokens.nextRecord();
    }

    return tokens.nextRecord().text;
  }
  private void writeViewSchema(ApiRequest request, String tableName, String soql, String schemaPath, String originalTableName, OutputStream stream) throws ParseException {
    int limitIndex = -1;
    // Finds the start of the last LIMIT clause. SELECT Id FROM A LIMIT 50 is cut before LIMIT 50
    // and then ends with LIMIT 1. A query without a LIMIT just gets LIMIT 1 appended, so one row
    // is fetched either way.
    Matcher limitMatcher = Pattern.compile("(?i)\\blimit\\s+\\d+").matcher(soql);
    while (limitMatcher.find()) {
      limitIndex = limitMatcher.start();
    }
    if (limitIndex > 0) {
      String limitedQuery = soql.substring(0, limitIndex) + " LIMIT 1";
      this.settings.set("query", limitedQuery);
    } else {
      this.settings.set("query", soql + " LIMIT 1");
    }

    // Clears rows left in the shared base-class list before the query runs.
    this.rows.clear();
    request.execute(new QueryHandler(), this.settings, this);
    // An empty name list means no row came back to take column names from.
    if (this.columnNames2.size() < 1) {
      throw ErrorFactory3.dataSourceException("No results returned. Cannot build schema file.");
    } else {
      String description = request.getInput("TableDescription");
      if (description == null || description.equals("")) {
        description = "A view for a predefined SOQL query.";
      }

      StringBuilder builder = new StringBuilder();
      builder.append("<api:script xmlns:api='http://apiscript.com/ns?v1'>\n\n");
      // The description has its backslashes doubled and is then XML-escaped twice.
      builder.append("  <api:info title='").append(StringUtils.escapeXml(tableName)).append("' other:version='").append("20").append("' desc='").append(StringUtils.escapeXml(StringUtils.escapeXml(description.replace("\\", "\\\\")))).append("'>\n");
      builder.append("    <!-- You can modify the name, type, and column size here.  The name must match the values in the api:script block below -->\n");

      for(int index = 0; index < this.columnNames2.size(); ++index) {
        String internalName = this.columnNames2.elementAt(index);
        String columnName = internalName;
        // With stripCustomSuffix set, a name such as Amount__c is declared as Amount, while
        // other:internalname keeps Amount__c.
        if (this.stripCustomSuffix && internalName.endsWith("__c")) {
          columnName = internalName.substring(0, internalName.length() - 3);
        }

        // The rows@next paging column is left out of the attributes and declared once below as an
        // input.
        if (!StringUtils.toLower(columnName).equals("rows@next")) {
          // Every view column is declared with type code 12 and size 2000.
          builder.append("    <attr name='").append(StringUtils.escapeName(columnName, false, true)).append("'").append(ConfigParser.formatTypeAttributes(12, 2000, 0, 0)).append(" other:internalname='" + StringUtils.escapeXml(internalName) + "' ").append("/>\n");
        }
      }

      builder.append("\n    <input name='rows@next' xs:type='string' desc='This is a system column used to page through the results in Salesforce.'/>\n");
      builder.append("  </api:info>\n\n");
      builder.append("  <api:set attr='BatchSize' value='500'/>\n");
      builder.append("  <api:set attr='Query' value='").append(StringUtils.escapeXml(StringUtils.escapeXml(soql))).append("'/>\n");
      // AliasMapping is written only when process renamed slash-separated names.
      if (this.aliasMapping.length() > 0) {
        builder.append("  <api:set attr='AliasMapping' value='").append(StringUtils.escapeXml(this.aliasMapping.toString())).append("'/>\n");
      }

      if (originalTableName != null) {
        builder.append("  <api:set attr='OriginalTableName' value='").append(StringUtils.escapeXml(originalTableName)).append("'/>\n");
      }

      builder.append("\n");
      builder.append("  <api:script method=\"GET\">\n");
      builder.append("    <api:call op=\"salesforceadoSelect\">\n");
      builder.append("      <api:push />\n");
      builder.append("    </api:call>\n");
      builder.append("  </api:script>\n\n");
      builder.append("</api:script>");
      boolean returnData = false;
      // Output goes to the schema path if one was computed, otherwise to the supplied stream,
      // otherwise into the FileData output.
      if (!StringUtils.isEmpty(schemaPath)) {
        PathUtils.writeText(request, builder.toString(), schemaPath, 2, false, "utf-8");
      } else if (stream != null) {
        try {
          stream.write(StringUtils.toUtf8Bytes(builder.toString()));
        } catch (IOException ignored) {
        }
      } else {
        returnData = true;
      }

      request.getCurrentRow().reset(null);
      request.getInputs().reset(null);
      request.setOutput("result", "success");
      request.setOutput("FileData", returnData ? StringUtils.encodeData(builder.toString()) : "");
      request.setOutput("schemafile", schemaPath);
      request.push();
    }
  }
  /**
   * Builds the script from the table's metadata. Table and column attributes are copied with a
   * prefix, and each operation is enabled only when the matching table attribute is true.
   */
  private void writeTableSchema(ApiRequest request, String schemaPath, String tableName, OutputStream stream) throws Exception {
    ConnectionHolder holder = (ConnectionHolder)request.getObject("connection");
    TableInfo info = ConfigParser.getTableInfo(request, tableName, true);
    FieldMetadata[] sourceColumns = ConfigParser.getColumns(holder, tableName);
    FieldMetadata[] columns = new FieldMetadata[sourceColumns.length];
    String description = null;
    // Description precedence is the TableDescription input, then the table's own description, then
    // a generated default.
    if (!StringUtils.isEmpty(this.context.getInput("TableDescription"))) {
      description = this.context.getInput("TableDescription");
    } else {
      description = info.getDescription();
    }

    if (StringUtils.isEmpty(description)) {
      description = "Schema file for " + tableName + ".";
    }

    String[] names = info.getAttributeNames();
    Hashtable attributes = new Hashtable();

    for(int index = 0; index < names.length; ++index) {
      String name = names[index];
      // The description and any rss: attributes are dropped. Other names gain an OTHER: prefix
      // unless they already start with other:, so queryable becomes OTHER:queryable.
      if (!StringUtils.equalsIgnoreCase(name, "description") && !StringUtils.toLower(name).startsWith("rss:")) {
        String key = name;
        if (!StringUtils.toLower(name).startsWith("other:")) {
          key = "OTHER:" + name;
        }

        attributes.put(key, info.getAttribute(name));
      }
    }

    TableInfo table = new TableInfo(info.getName(), info.getCatalog(), info.getSchema(), info.getType(), info.getLabel(), description, info.getOwner(), ListUtil.merge(null, attributes));
    int count = 0;
    FieldMetadata[] columnsToCopy = sourceColumns;
    int columnCount = sourceColumns.length;

    for(int index = 0; index < columnCount; ++index) {
      FieldMetadata column = columnsToCopy[index];
      Hashtable columnAttributes = new Hashtable();
      String[] columnNames = column.listNames();

      for(int nameIndex = 0; nameIndex < columnNames.length; ++nameIndex) {
        if (!StringUtils.toLower(columnNames[nameIndex]).startsWith("rss:")) {
          String key = columnNames[nameIndex];
          if (!StringUtils.toLower(key).startsWith("other:")) {
            key = "OTHER:" + key;
          }

          columnAttributes.put(key, column.resolve(columnNames[nameIndex]));
        }
      }

      columns[count++] = new FieldMetadata(column, columnAttributes);
    }

    // Each of the select, add, update, delete and get-deleted operations is named only when its
    // attribute parses as true; otherwise null is passed for it. coalesce checks a second spelling
    // when the first is null.
    String schema = ConfigParser.buildSchema(table, columns, StringUtils.toBoolean(table.getAttribute("queryable"), false) ? "salesforceadoSelect" : null, StringUtils.toBoolean(StringUtils.coalesce(table.getAttribute("createable"), table.getAttribute("IsInsertable")), false) ? "salesforceadoAdd" : null, StringUtils.toBoolean(StringUtils.coalesce(table.getAttribute("updateable"), table.getAttribute("IsUpdateable")), false) ? "salesforceadoUpdate" : null, StringUtils.toBoolean(StringUtils.coalesce(table.getAttribute("deletable"), table.getAttribute("IsDeletable")), false) ? "salesforceadoDelete" : null, StringUtils.toBoolean(StringUtils.coalesce(table.getAttribute("supportgetdeleted"), table.getAttribute("SupportGetDeleted")), false) ? "salesforceadoGetDeleted" : null, false);
    boolean returnData = false;
    if (!StringUtils.isEmpty(schemaPath)) {
      PathUtils.writeFile(request, schema, schemaPath, 2, false);
    } else if (stream != null) {
      stream.write(StringUtils.toUtf8Bytes(schema));
    } else {
      returnData = true;
    }

    request.getCurrentRow().reset(null);
    request.getInputs().reset(null);
    request.setOutput("result", "success");
    request.setOutput("FileData", returnData ? StringUtils.encodeData(schema) : "");
    request.setOutput("schemafile", schemaPath);
    request.push();
  }
  @Override
  public String getOperationName() {
    return null;
  }
  /**
   * Collects column names from a row; bookkeeping keys ending in querylocator, totalrecords, done
   * or _size are skipped.
   */
  @Override
  public void process(ConfigMap row) throws ParseException {
    for (String name : row.keys()) {
      if (!name.endsWith("querylocator") && !name.endsWith("totalrecords") && !name.endsWith("done") && !name.endsWith("_size")) {
        // A _records_ segment collapses to one underscore. In Contacts_records_Name it starts at
        // index 8, so Contacts_ plus Name gives Contacts_Name.
        if (StringUtils.toLower(name).contains("_records_")) {
          int index = name.indexOf("_records_");
          this.columnNames2.add(name.substring(0, index + 1) + name.substring(index + "_records_".length()));
        } else {
          // Slash paths become dotted names, and each rename is recorded as path=name; for
          // AliasMapping, for example Account/Name=Account.Name;.
          if (name.contains("/")) {
            String path = name;
            name = StringUtils.replaceAll(name, "/", ".");
            this.aliasMapping.append(path).append("=").append(name).append(";");
          }

          this.columnNames2.add(name);
        }
      }
    }
  }
}
