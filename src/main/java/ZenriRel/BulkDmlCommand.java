/*
 * Turns a parsed DML query over staged rows into Salesforce write requests, either as SOAP batches
 * of sObject elements or as Bulk API jobs whose batches carry XML or CSV data. executeBatch
 * detects the operation and opens a cursor over the staged rows through the connection's temp
 * table. processEntityBatches then fills one SOAP body per group of rows and hands each full body
 * to sendRequest. executeBulkOperation serializes each row into a byte buffer, creates a job on
 * the first flush, submits batches while capping how many are in flight, and then either records
 * batch ids or polls job status and reads back per-record results. Settings, rows and context are
 * shared with the base class, and retryCount bounds the recursive restarts after an
 * InvalidJobState error.
 */
package ZenriRel;

import ZenriRel.SoapEnvelopeBuilder.BodyBuilder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Executes DML commands (insert, delete, update, upsert)
 */
public class BulkDmlCommand extends SalesforceQueryBase {
  
  /**
   * Counts restarts of executeBulkOperation after an InvalidJobState error and is compared with
   * RetryPolicy.getMaxRetries in retryOnInvalidJobState. It is only incremented in this class, so
   * the limit covers all restarts made by one command object.
   */
  protected int retryCount = 0;
  /**
   * When true, collectBatchResults appends the record id a second time to each per-record result
   * row.
   */
  protected boolean repeatResultId = false;

  /**
   * Validate a column in a table. 
   * @param table table name. 
   * @param r describe result. 
   * @param col column name(table.column format is also allowed).
   */
  public static void validateColumn(String table, DescribeResult r, String col) 
          throws ApiException3 {
    // The upsert marker column never exists in the object metadata, so it is accepted before any
    // lookup.
    if (StringUtils.equalsIgnoreCase(col, "ExternalIdColumn"))
      return;

    // Plain column names are checked against the describe result with an empty alias.
    if (r.hasField(col, ""))
      return;

    // The dot must come after the first character, so a name like ".Name" is not treated as
    // qualified and falls through to the error.
    if (col.indexOf(".") > 0) {
      String[] parts = StringUtils.split(col, ".");
      // Example with table Contact: "Account.Name" passes because the prefix differs from the
      // table, and "Contact.Name" passes only if Name is a known field. A name with three parts
      // such as "a.b.c" is rejected.
      if (parts.length == 2 &&
          (!StringUtils.equalsIgnoreCase(parts[0], table) ||
                  r.hasField(parts[1], ""))) {
        // a first part other than the table name is accepted as is
        return;
      }
    }

    // Every name not accepted by the checks above ends here as a column error.
    throw MessageCatalog2.columnError("Invalid column '" + col + "'.");
  }

  /**
   * Check to see if a particular column may not be written.
   * <p>
   * The method returns true if 
   * 1. column is readonly and not writable <br>
   * 2. the operation is an insert and the column is not insertable. <br>
   * Otherwise returns false.<p>
   */
  public static boolean isReadOnlyColumn(FieldMetadata col, QueryType type)
            throws ApiException3 {
    // A null column is never read-only. Outside of inserts, a column whose sf_type is id is
    // exempt, so update and delete keep their key column. Read-only needs IsReadOnly true and
    // IsUpdateable not true; a missing IsUpdateable counts as false. For inserts, IsInsertable
    // defaults to true, so only an explicit false blocks the column. Example: an update on a field
    // with IsReadOnly=true and IsUpdateable=true returns false.
    return (col != null) && (type == QueryType.INSERT || !"id".equalsIgnoreCase(col.resolve("sf_type"))) &&
            ((StringUtils.toBoolean(col.resolve("IsReadOnly"), false) && !StringUtils.toBoolean(col.resolve("IsUpdateable"), false)) ||
                    (type == QueryType.INSERT &&
                    !StringUtils.toBoolean(col.resolve("IsInsertable"), true)));
  }
  
  /**
   * Drop the temp table (if any) and create it again with the given columns.
   * @param tableName
   * @param cols
   * @param tm
   * @throws ApiException3
   */
  public static void prepareTempTable(String tableName, FieldMetadata[] cols, TempTable tm)
          throws ApiException3 {
    // delete the temp table (if any)
    try {
      // Failures from either step are rethrown through RteExceptions.wrap, so a failed drop stops
      // the method before the table is recreated.
      tm.dropTable(tableName);
    } catch (Exception e) {
      throw RteExceptions.wrap(e);
    }

    // recreate the temp table
    try {
      tm.createTable(tableName, cols);
    } catch (Exception e) {
      throw RteExceptions.wrap(e);
    }
  }

  /**
   * Check the context for the bulk dml flag.
   * If found, a new statement is stored in the context.
   * @return true if found the flag, false otherwise
   */    
  protected boolean checkAndClearFlag() throws ApiException3 {
    // When the context carries the bulk marker, a new BulkDmlStatement runs against the same
    // context before the result is returned; otherwise nothing is executed.
    boolean found = BulkDmlStatement.isBulkQuery(context);
    if (found)
      new BulkDmlStatement().execute(context);
    return found;
  }

  /**
   * wait for numMillis milliseconds.
   *
   * @param numMillis
   */
  protected void waitMillis(int numMillis) throws ApiException3 {
    // Sleeps in 50 ms steps until the deadline, so the real wait is rounded up to the next step,
    // e.g. 120 ms waits roughly 150 ms. A zero or negative value returns without sleeping.
    long tEnd = System.currentTimeMillis() + numMillis;
    while (System.currentTimeMillis() < tEnd) {
      StringUtils.sleep(this, 50, true);
    }
  }

  /**
   * Write record fields.
   */
  protected void writeRecordFields(BodyBuilder body, Hashtable<String,String> fields) 
          throws ApiException3 {
    // Output order is plain fields, then relationship blocks, then polymorphic elements. The
    // polymorphic list is computed once and also used to keep its companion columns out of the
    // plain fields.
    AbstractSourceObject sourceObject = query.getSource();
    // get polymorphic fields to skip all the related columns.
    ArrayList<PolymorphicField> polymorphicFields = getPolymorphicFields(sourceObject);

    writeNonRelationFields(body, fields, polymorphicFields);
    writeRelationshipFields(body, sourceObject);
    writePolymorphicFields(body, polymorphicFields);
  }

  /**
   * Write the fields except relationship fields.
   *
   * Write the fields in sorted order.
   */
  private static void writeNonRelationFields(
          BodyBuilder body,
          Hashtable<String, String> fields,
          ArrayList<PolymorphicField> polymorphicFields)
          throws ApiException3 {
    // Hashtable enumeration order is unspecified, so the keys are copied and sorted to make the
    // element order of the request deterministic.
    ArrayList<String> sortedFieldNames = new ArrayList<String>();
    for (Enumeration e = fields.keys(); e.hasMoreElements(); ) {
      String fName = (String)e.nextElement();
      sortedFieldNames.add(fName);
    }
    String[] fieldNames = StringUtils.toStringArray(sortedFieldNames);
    fieldNames = StringUtils.sort(fieldNames);

    for (String fName : fieldNames) {
      // Skips the polymorphic field itself and its Type and ExternalFieldName companion columns,
      // because writePolymorphicFields emits them as one nested element.
      if (isRelationshipField(polymorphicFields, fName)) {
        continue;
      }

      String value = fields.get(fName);
      // A null or empty value is sent as a fieldsToNull entry naming the field, not as an empty
      // element.
      if (StringUtils.isNullOrEmpty(value))
        body.addTypedElement("ns:fieldsToNull", StringUtils.formatName(fName));
      else
        body.addTypedElement("ns:" + StringUtils.formatName(fName), value);
    }
  }

  /**
   * Check whether the field is relationship field or not.
   */
  private static boolean isRelationshipField(ArrayList<PolymorphicField> polymorphicFields, String fName) {
    // The match ignores case and checks three names per polymorphic field; for a field OwnerId
    // these are OwnerId, OwnerIdType and OwnerIdExternalFieldName.
    for (PolymorphicField field : polymorphicFields) {
      if (StringUtils.equalsIgnoreCase(fName, field.fieldName) ||
              StringUtils.equalsIgnoreCase(fName, field.fieldName + "Type") ||
              StringUtils.equalsIgnoreCase(fName, field.fieldName + "ExternalFieldName"))
        return true;
    }

    return false;
  }

  /**
   * Write the relationship fields.
   */
  private void writeRelationshipFields(
          BodyBuilder body, AbstractSourceObject sourceObject)
          throws ApiException3 {
    // Groups the source columns by relationship name and writes one element per relationship, with
    // all of its child field values nested inside.
    ValueFormatter vf = new ValueFormatter((ConnectionContext)connection);
    int colCnt = sourceObject.getColumns().size();
    // keep track of the relationships already written.
    ArrayList<String> finishedRelations = new ArrayList<String>();
    for (int i = 0; i < colCnt; i++) {
      String[] parts = parseRelationshipColumn(
              ((FieldExpression)sourceObject.getColumns().get(i)).getColumnName(),
              sourceObject.getName());
      if (parts == null)
        continue; // skip it.

      // The inner loop starts at the current column and gathers every later column of the same
      // relationship, so a relationship is fully written the first time it is seen.
      if (containsName(finishedRelations, parts[0]))
        continue; // skip it.
      finishedRelations.add(parts[0]);

      // The opening element is delayed until a non-empty value is found, so a relationship whose
      // values are all empty produces no element.
      boolean emitted = false;

      // loop from the current column till the end.
      for (int j = i; j < colCnt; j++) {
        String[] parts2 = parseRelationshipColumn(
                ((FieldExpression)sourceObject.getColumns().get(j)).getColumnName(),
                sourceObject.getName());
        if (parts2 == null)
          continue;
        if (!StringUtils.equalsIgnoreCase(parts2[0], parts[0]))
          continue; // not the same child

        // getFormattedColumn returns an empty string when formatting fails, so such a column is
        // skipped like an empty value.
        String value = getFormattedColumn(sourceObject, vf, j);

        if (StringUtils.isNullOrEmpty(value)) {
          continue;
        } else {
          if (!emitted) {
            body.addEmptyElement("ns:" + parts[0]);
            emitted = true;
          }
          // child field values
          body.addTypedElement(parts2[1], value);
        }
      }

      // Closes the relationship element opened by addEmptyElement above, and only if it was
      // opened.
      if (emitted)
        body.close(); // end </tablename>
    }
  }

  /**
   * try to parse a relationship column.
   * @returns an array, with [0]=relationship name and [1]=field name
   */
  private static String[] parseRelationshipColumn(String col, String objectName) {
    // Two forms are recognised. Example "Account__r.Name": the lowercased text has "__r." at 7 and
    // the first dot at 10, 7 + 3 == 10 and text follows the dot, so it yields
    // formatName("account__r") and formatName("name"). The "__r." must hold the first dot.
    // Free-hand "Owner.Email" on object Contact yields formatName("Owner") and "Email" unchanged.
    // A column qualified by the object's own name, or one with more than two parts, returns null.
    String oDbColumnName = col;
    String nDbColumnName = StringUtils.toLowerCase(oDbColumnName);
    int oDotPos = oDbColumnName.indexOf('.');
    int nDotPos = nDbColumnName.indexOf("__r.");
    if (nDotPos > 0 && nDotPos + 3 == oDotPos && nDbColumnName.length() > oDotPos + 1) {
      return new String[] {
              StringUtils.formatName(nDbColumnName.substring(0, oDotPos)),
              StringUtils.formatName(nDbColumnName.substring(oDotPos + 1))
      };
    } else if (oDotPos > 0) {
      // free-hand relationship fields, such as a.b
      String[] parts = StringUtils.splitOnChar(col, true, '.');
      if (parts.length == 2 && !StringUtils.equalsIgnoreCase(parts[0], objectName)) {
        return new String[] {
                StringUtils.formatName(parts[0]),
                parts[1]
        };
      }
    }

    return null;
  }

  /**
   * Check whether the list contains name case-insensitively.
   */
  private static boolean containsName(ArrayList<String> finishedRelations, String path) {
    // Linear scan that ignores case, so "Owner" and "owner" count as the same relationship.
    for (String name : finishedRelations) {
      if (StringUtils.equalsIgnoreCase(name, path))
        return true;
    }

    return false;
  }

  /**
   * Write the polymorphic fields.
   */
  private static void writePolymorphicFields(
          BodyBuilder body, ArrayList<PolymorphicField> values)
          throws ApiException3 {
    // emit the polymorphic fields
    for (PolymorphicField tuple : values) {
      // Each tuple becomes a relationship element whose xsi:type names the target type, holding a
      // child named by the external field with the value. getPolymorphicFields returns only tuples
      // with both type and external field name set.
      body.addEmptyElement("ns:" + tuple.relationshipName)
              .addElement("xsi:type", (Object) ("ns:" + tuple.typeName))
              .addTypedElement("ns:" + tuple.externalFieldName, tuple.value)
              .close();
    }
  }
  
  /**
   * Batch update/delete/upsert/insert.
   * Returns true if query is executed.
   */
  protected boolean executeBatch(String xmlTag, ExecuteOptions eo)
          throws ApiException3 {
    // Returns false without sending anything when the operation is unknown or the source cannot be
    // turned into a load statement.
    boolean executed = false;
    QueryType opType = detectOperation();
    AbstractLoadStatement queryTran = ConfigParser.toLoadStatement(query.getSource());
    if (opType != QueryType.UNKNOWN && queryTran != null) {
      executed = true;
      if (opType == QueryType.INSERT) {
        // check if this is ReplaceRows with externalIdColumn.
        String qUpper = StringUtils.toLowerCase(query.getText());
        if (qUpper.contains("[externalidcolumn]")) {
          // An insert whose text names the external id marker column is sent as an upsert, with
          // the upsert tag replacing the caller's tag.
          xmlTag = "salesforceUpsertRow";
          opType = QueryType.UPSERT;
        }
      }
      processEntityBatches(queryTran, opType, xmlTag, eo);
    }
    return executed;
  }

  /**
   * process all the batches.
   * A batch is a set of rows to delete/update/upsert/insert.
   */
  protected void processEntityBatches(
          AbstractLoadStatement queryTran,
          QueryType opType,
          String xmlTag, ExecuteOptions eo)
          throws ApiException3 {
    // operatETN keeps the query verb, while requestOperation turns insert into "create" for the
    // request body; the other verbs are unchanged.
    String operatETN = operationName(opType);
    String requestOperation = operationVerb(opType);
    TempTable tm = ((ConnectionContext)connection).getTempTable();
    // iterate over the rows
    RowCursor tableDataRS = null;
    try {
      // Cursor over the staged rows of the load statement; opening errors are rethrown through
      // RteExceptions.wrap.
      tableDataRS = tm.openCursor(queryTran);
    } catch (Exception e) {
      throw RteExceptions.wrap(e);
    }

    // AllOrNone defaults to false when the property is missing or not a boolean.
    boolean aon = StringUtils.toBoolean(connection.getProperty("AllOrNone"), false);
    // getBatchSize caps this at 200: e.g. BatchSize 50 gives 50, while 500 or 0 give 200.
    int defaultBatchSize = getBatchSize(connection, 200);
    int batchSize = 0;
    rows.clear();
    // With no staged rows, no request is built or sent.
    if (tableDataRS.next()) {
      String externalIDFieldName = ""; //for upsert
      boolean missingId = false;
    
      // The mapper supplies parallel arrays per source column (names, labels, metadata, cursor
      // indices, relationship paths, polymorphic flags) used by writeRecordRow.
      PolymorphicFieldMapper mapper = new PolymorphicFieldMapper(tableDataRS, query, connection);
      String tableName = getObjectInternalName(stripNames, connection, query.getSource().getName());
      String idFieldName = getIdFieldName(stripNames, (ConnectionContext)connection, query.getSource().getName());
      ValueFormatter vf = new ValueFormatter((ConnectionContext)connection);
      boolean setExtIDFN = false; 
      BodyBuilder body = null;
      // The message template is built once, and each batch starts a new body from it.
      String soapMsg = AbstractDmlRow.buildBody((ConnectionContext)connection);
      do {
        if (aon && batchSize >= 200) {
          throw MessageCatalog2.formatError("The AllOrNone connection property cannot be used when  {0}ing more than 200 records at a time. Please set AllOrNone to false.", 
                  xmlTag);
        } 
            
        // The external id name is fixed from the first row: its externalidcolumn value if present,
        // otherwise "id" with missingId set, which stops writeRecordRow from nulling the empty Id
        // column.
        if (opType == QueryType.UPSERT && externalIDFieldName.equals("")) {
          String extVal = getColumnValue(tableDataRS, "externalidcolumn");
          if (!StringUtils.isNullOrEmpty(extVal)) {
            externalIDFieldName = extVal;
          } else {
            missingId = true;
            externalIDFieldName = "id";
          }
        }
        
        // The body is created lazily, so after a send the next row starts a new request.
        if (body == null)
          body = AbstractDmlRow.newBody(requestOperation, soapMsg);
        
        // Every update or delete row must carry an Id. A row without one throws mid-stream, after
        // any earlier full batches have already been sent.
        if ((operatETN.equals("update") || operatETN.equals("delete")) && 
                StringUtils.isNullOrEmpty(getColumnValue(tableDataRS, idFieldName))) {
          throw MessageCatalog2.error("The Id column was not specified for all the rows to be updated or deleted.");
        }
        
        if (opType == QueryType.DELETE) {
          // Delete requests carry only the record ids, not field values.
          body.addTypedElement("ids", getColumnValue(tableDataRS, idFieldName));
        } else {
          // The externalIDFieldName element is written once per body; setExtIDFN is reset after
          // each send so every batch carries it. "id" is sent as given, other names are resolved
          // against the load statement's object.
          if (!setExtIDFN && opType == QueryType.UPSERT && !externalIDFieldName.equals("")) {
             if (StringUtils.equalsIgnoreCase(externalIDFieldName, "id"))
                 body.addTypedElement("externalIDFieldName", externalIDFieldName);
             else {
                 body.addTypedElement("externalIDFieldName", resolveFieldName(stripNames, connection, queryTran.getName(), externalIDFieldName));
             }
             setExtIDFN = true;
          }
          writeRecordRow(vf, body, tableName, tableDataRS, opType, mapper, missingId);
        }
        batchSize++;
        // Example with a batch size of 200 and 450 rows: bodies are sent after rows 200 and 400,
        // and the remaining 50 go out after the loop.
        if (batchSize == defaultBatchSize) {
          // send it
          sendRequest(body, opType, aon, eo);
          body = null;
          batchSize = 0;
          setExtIDFN = false;
        }
      } while (tableDataRS.next());
      if (batchSize > 0) {
        // send what's remaining
        sendRequest(body, opType, aon, eo);
      }
    }
  }

  private void sendRequest(BodyBuilder body, QueryType opType, boolean aon, ExecuteOptions eo) throws ApiException3 {
      // Closes the open body element before it is wrapped in a request callback and executed with
      // the caller's options.
      body.close();
      Callback callback = createOperation(opType, body, aon);
      execute(callback, eo);
  }

  private Callback createOperation(
          QueryType opType,
          BodyBuilder body, boolean aon)
          throws ApiException3 {
    // Maps each supported operation to its request type; any other value, including UNKNOWN,
    // raises an error.
    if (opType == QueryType.INSERT)
      return new InsertRequest(body, aon);
    else if (opType == QueryType.UPDATE)
      return new UpdateRequest(body, aon);
    else if (opType == QueryType.UPSERT)
      return new UpsertRequest(body, aon);
    else if (opType == QueryType.DELETE)
      return new DeleteUndeleteRequest(body, aon);
    else
      throw MessageCatalog2.error("Unsupported multi-entity operation: " + opType);
  }

  /**
   * insert/update/upsert/delete one row
   */
  private static void writeRecordRow(
          ValueFormatter vf,
          BodyBuilder body,
          String tableName,
          RowCursor row,
          QueryType opType,
          PolymorphicFieldMapper mapper,
          boolean missingId)
          throws ApiException3 {
    // Each row becomes one sObject element, starting with its type.
    AbstractDmlRow.addSObjectType(body, tableName);

    ArrayList<String> unsetFields = new ArrayList<String>();
    // Columns with neither metadata nor a relationship path, the external id marker and
    // polymorphic columns are not written as plain fields.
    for (int i = 0; i < mapper.names.length; i++) {
      FieldMetadata col = mapper.columns[i];
      if (col == null && mapper.relationshipPaths[i] == null)
        continue;
      if (mapper.labels[i].equals("externalidcolumn"))
        continue;
      // skip polymorphic fields
      if (mapper.polymorphicFlags[i])
        continue;
      // handle readonly columns
      if (isReadOnlyColumn(col, opType)) {
        // isReadOnlyColumn returns false for a null column, so col is non-null when this is
        // reached.
        throw MessageCatalog2.formatColumnError("The column '{0}' is readonly or not createable.", col.getTypeName());
      }

      // The cursor value is looked up through the mapper's index for this column and formatted by
      // its metadata.
      String value = vf.formatValue(col, row.getString(mapper.indices[i]));
      if (StringUtils.isNullOrEmpty(value)) {
        // Empty non-relationship values are collected for fieldsToNull, except the Id column of an
        // upsert whose external id fell back to id. Empty relationship values are dropped.
        if (mapper.relationshipPaths[i] == null && 
                (opType != QueryType.UPSERT || !missingId || !StringUtils.equalsIgnoreCase("id", mapper.labels[i]))) {
          unsetFields.add(mapper.labels[i]);
        }
      } else {
        // Columns with neither metadata nor a path were skipped earlier, so the else branch covers
        // relationship columns only.
        if (mapper.relationshipPaths[i] == null && col != null) {
          body.addTypedElement("ns:" + mapper.labels[i], value);
        } else if (mapper.relationshipPaths[i] != null) {
          // A relationship value is nested as a child element inside an element named by the
          // relationship.
          body.addEmptyElement("ns:" + mapper.relationshipPaths[i][0])
                  .addTypedElement(mapper.relationshipPaths[i][1], value)
                  .close();
        }
      }
    }

    // fieldsToNull entries follow all populated fields and precede the polymorphic lookups.
    for (String field : unsetFields)
      body.addTypedElement("ns:fieldsToNull", field);

    // emit polymorphic fields
    writeLookupFields(vf, body, row, mapper);
    body.close();  // end sObject
  }

  /**
   * For each polymorphic link, reads the type and external id columns of the current row. If
   * either is empty the link is omitted; otherwise an element typed by the row's type value holds
   * the value under an element named by the external id value.
   */
  private static void writeLookupFields(
          ValueFormatter vf, BodyBuilder body,
          RowCursor row, PolymorphicFieldMapper mapper)
          throws ApiException3 {
    for (PolymorphicLink tuple : mapper.polymorphicFields) {
      String columnType = vf.formatValue(
              mapper.columns[tuple.typeIndex], row.getString(mapper.indices[tuple.typeIndex]));
      String columnExtId = vf.formatValue(
              mapper.columns[tuple.externalIdIndex], row.getString(mapper.indices[tuple.externalIdIndex]));
      if (StringUtils.isNullOrEmpty(columnType) || StringUtils.isNullOrEmpty(columnExtId))
        continue;
      String columnValue = vf.formatValue(
              mapper.columns[tuple.valueIndex], row.getString(mapper.indices[tuple.valueIndex]));
      body.addEmptyElement("ns:" + tuple.relationshipName)
              .addElement("xsi:type", (Object) ("ns:" + columnType))
              .addTypedElement("ns:" + columnExtId, columnValue)
              .close();  // end sObject
    }
  }
  
  /**
   * write result rows for a batch.
   */
  protected void writeResultRows(Vector batchRows, String xmlTag)
            throws ApiException3 {
    // Writes one result row per returned item into the temp table, with the action chosen from the
    // request tag; an unrecognised tag leaves the action null unless the tag is the upsert tag.
    TempTable tm = ((ConnectionContext)connection).getTempTable();

    String action = null;
    if (StringUtils.equalsIgnoreCase("salesforceAddRow", xmlTag))
      action = "CREATED";
    else if (StringUtils.equalsIgnoreCase("salesforceUpdateRow", xmlTag))
      action = "UPDATED";
    else if (StringUtils.equalsIgnoreCase("salesforceDeleteRow", xmlTag))
      action = "DELETED";
    
    boolean isUpsert = StringUtils.equalsIgnoreCase("salesforceUpsertRow", xmlTag);

    StringBuilder errorMessage = new StringBuilder();
    StringBuilder status = new StringBuilder();
    for (Object obj : batchRows) {
      RsbItem rsb = (RsbItem)obj;
      // For upserts the action is decided per item from its created flag, which defaults to true,
      // so a missing flag reports CREATED.
      if (isUpsert)
        action = (StringUtils.toBoolean(rsb.getValue("created"), true)) ? "CREATED" : "UPDATED";
      boolean isSuccess = StringUtils.toBoolean(rsb.getValue("success"), false);
      String id = rsb.getValue("id");
      Vector values = new Vector();
      values.add(isSuccess ? "True" : "False");
      // handle error messages, if any
      if (!isSuccess) {
        // At least one pass is made even when no error entries are present; entries are read by a
        // 1-based index.
        int errCount = Math.max(1, rsb.countValues("errors.statuscode"));
        for (int i = 1; i <= errCount; i++) {
          appendValue(status, rsb.getValueAt("errors.statuscode", i));
          appendValue(errorMessage, rsb.getValueAt("errors.message", i));
        }
      }
      // Row layout: success text, status codes, error messages, then the action on success or the
      // status codes again on failure, then "1" or "0", the action and the record id.
      values.add(status.length() == 0 ? null : status.toString());
      values.add(errorMessage.length() == 0 ? null : errorMessage.toString());
      // The message buffer is cleared for every item; the status buffer is only filled on failure
      // and is cleared in that branch after its last use.
      errorMessage.setLength(0);

      if (isSuccess) {
        values.add(action);
      } else {
        // return the error code
        values.add(status.toString());
        status.setLength(0);
      }

      values.add(isSuccess ? "1" : "0");
      values.add(action);
      values.add(id);

      try {
        tm.writeRow(TempTable.ROW, values);
      } catch (Exception e) {
        throw RteExceptions.wrap(e);
      }
    }
  }
  
  /**
   * Batch insert or update using bulk api.
   * Returns true if query is executed.
   */
  protected boolean executeBulkOperation(ExecuteOptions eo)
          throws ApiException3 {
    boolean executed = false;
    // The local query text shadows the query field, which is still reached through this.query.
    String query = this.query.getText();
    QueryType operation = detectOperation();
    AbstractLoadStatement tran = ConfigParser.toLoadStatement(this.query.getSource()); 
    if (operation != QueryType.UNKNOWN && tran != null) {
      String action = operationName(operation);

      // check again for the upsert mode, which is implemented as insert
      if (operation == QueryType.INSERT) {
        // check if this is insert...with w/ externalIdColumn
        String qUpper = StringUtils.toLowerCase(query);
        // Only the action string becomes upsert; operation stays INSERT, so read-only checks below
        // still use insert rules.
        if (qUpper.contains("[externalidcolumn]")) {
          action = "upsert";
        }
      }

      // This connection is read from the context and shadows the field; property reads below use
      // it, while name resolution uses this.connection.
      ProviderApi connection = (ProviderApi)context.get("connection");

      // 1. Check if we need to keep track of the results
      TempTable tm = ((ConnectionContext)this.connection).getTempTable();
      boolean lastResultInfo;
      try {
        // Whether a LastResultInfo table exists decides if per-batch or per-record result rows are
        // written.
        lastResultInfo = tm.tableExists("LastResultInfo");
      } catch (Exception e) {
        throw RteExceptions.wrap(e);
      }

      // 2. get batch size
      int batchSize = getBatchSize(connection, 10000);
      
      // 3. Get name of objects
      executed = true;
      String objectName = this.query.getSource().getName();
      // ContentNote objects need special handling of their Content and DecodedContent columns. The
      // batch size read above is capped at 10000 by getBatchSize.
      boolean isContentNote = StringUtils.equalsIgnoreCase(getObjectInternalName(
              stripNames, this.connection, objectName), "ContentNote");
              
      // 4. get the object metadata
      DescribeResult meta = ConfigParser.describe(this.connection, objectName);
        
      // 5. external id column for upsert
      String externalIDFieldName = "";
      // Upsert starts with "id" as the external id; the first row's externalidcolumn value
      // replaces it while rows are serialized, before the job is created.
      if (action.equals("upsert"))
        externalIDFieldName = "id";
                  
      // 6. export the data to a temp table
      RowCursor tableDataRS = null;
      try {
        tableDataRS = tm.openCursor(tran);
      } catch (Exception e) {
        throw RteExceptions.wrap(e);
      }
         
      // Same mapper as the SOAP path, giving per-column metadata, labels, cursor indices and
      // relationship paths.
      PolymorphicFieldMapper mapper = new PolymorphicFieldMapper(tableDataRS, this.query, connection);
        
      // 7. write the data in xml or csv format to a buffer
      ByteAccumulator tempFile = new ByteAccumulator();

      // Confirm the Content Type
      String contentType = "ZIP_XML";
      // The two zip variants use the same serialization as their plain forms; a missing or
      // unrecognised BulkAPIContentType keeps ZIP_XML with XML rows. WaitForBulkResults, read
      // below, defaults to false.
      String contentTypeConnectionProperty = "XML";
      if (!StringUtils.isNullOrEmpty(connection.getProperty("BulkAPIContentType"))) {
        if (StringUtils.toLowerCase(connection.getProperty("BulkAPIContentType")).equals("xml")){
          contentType = "XML";
          contentTypeConnectionProperty = "XML";
        } else if (StringUtils.toLowerCase(connection.getProperty("BulkAPIContentType")).equals("zip_xml")) {
          contentType = "ZIP_XML";
          contentTypeConnectionProperty = "XML";
        } else if (StringUtils.toLowerCase(connection.getProperty("BulkAPIContentType")).equals("csv")) {
          contentType = "CSV";
          contentTypeConnectionProperty = "CSV";
        } else if (StringUtils.toLowerCase(connection.getProperty("BulkAPIContentType")).equals("zip_csv")) {
          contentType = "ZIP_CSV";
          contentTypeConnectionProperty = "CSV";
        }
      }

      // See if we should wait for results or return after creating the jobs
      boolean waitForResults = StringUtils.toBoolean(
              connection.getProperty("WaitForBulkResults"), false);
    
      // Build the CSV header. Readonly columns cause an error, pseudo columns are skipped.
      StringBuilder columnBuffer = new StringBuilder();
      // The CSV header is built only for the CSV forms. Unmapped columns are validated and left
      // out, pseudo columns are skipped, and read-only columns raise an error.
      String columnSeparator = ",";
      if (contentTypeConnectionProperty.equals("CSV")) {
        for (int i = 0; i < mapper.names.length; i++) {
          FieldMetadata col = mapper.columns[i];
          if (col == null && mapper.relationshipPaths[i] == null) {
            // might be an xmlTag for the upsert operation
            validateColumn(objectName, meta, mapper.names[i]);
          } else {
            // In case of parent to child relationship, col will be null
            // also check for pseudocolumns
            if (col != null && StringUtils.toBoolean(col.resolve("ispseudocolumn"), false))
              continue;
            // handle readonly columns
            if (isReadOnlyColumn(col, operation))
              throw MessageCatalog2.formatColumnError("The column '{0}' is readonly or not createable.", col.getTypeName());

            // Checking the buffer length prevents a leading separator when the first mapped
            // columns were skipped.
            if (i > 0 && columnBuffer.length() != 0)
              columnBuffer.append(columnSeparator);
            columnBuffer.append(getColumnName(stripNames, isContentNote, col, mapper.labels[i]));
          }
        }

        // The header line ends with CRLF; after each flush the header is written again ending with
        // "\n" only.
        tempFile.append(columnBuffer.toString());
        tempFile.append("\r\n");
      }
      
      // 8. Send the data to salesforce
      rows.clear();
      // TemporaryDirectory is passed to every batch through createBatch.
      String tempDir = connection.getProperty("TemporaryDirectory");
      String jobId = null;
      // These three lists grow together, one entry per submitted batch, so an index names the same
      // batch in each: its iterator (null once finished), its id (set once finished) and its row
      // count.
      ArrayList<BatchIterator> batchIds = new ArrayList<BatchIterator>();
      ArrayList<String> resultFiles = new ArrayList<String>();
      ArrayList<Integer> rowCountPerBatch = new ArrayList<Integer>();
      int totalRows = 0;
      String xmlStart = "";
      String xmlEnd = "</sObjects>";
      // Batch logging ids are this prefix plus a 1-based counter, e.g. "...:batch-1".
      String batchIdBase = connection.getProperty("_userconnection") + ":batch-";
      int batchCount = 0;
      // nextResultIndex is the first batch whose result is not yet recorded; inFlightCount is the
      // number of batches submitted and not yet finished.
      int nextResultIndex = 0;
      int inFlightCount = 0;

      // Configurable Features - MaxThreads or Serial
      int maxThreads = StringUtils.parseInt(connection.getProperty("MaxThreads"), 5);
      // MaxThreads defaults to 5 in-flight batches; a BulkAPIConcurrencyMode of serial forces 1
      // and turns off the parallel flag passed to createBatch.
      boolean isParallel = true;
      if (!StringUtils.isNullOrEmpty(connection.getProperty("BulkAPIConcurrencyMode"))) {
        if ("serial".equals(StringUtils.toLowerCase(connection.getProperty("BulkAPIConcurrencyMode")))) {
            maxThreads = 1;
            isParallel = false;
        }
      }

      // Schema of the Info#TEMP table, which gets one row per batch with its batch id, job id and
      // table name; the table is dropped and recreated before any row is read.
      FieldMetadata[] infoTableFields = new FieldMetadata[] {
        new FieldMetadata("BatchId", 12, 30),
        new FieldMetadata("JobId", 12, 30),
        new FieldMetadata("TableName", 12, 255)
      };
        
      // 9. add a temp table for batch info.
      prepareTempTable("Info#TEMP", infoTableFields, tm);
      // With no rows, no job is created and the command ends with zero affected rows.
      if (tableDataRS.next()) {
        int totalRowsInBatch = 0;
        if (contentTypeConnectionProperty.equals("XML")) {
          // The XML preamble declares the namespaces and opens sObjects; it starts every batch and
          // is closed by xmlEnd.
          xmlStart =
                  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                          "<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\" " +
                          "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
          tempFile.append(xmlStart);
        }
        boolean isFirstCol = false;
        BulkValueProcessor vf = new BulkValueProcessor((ConnectionContext)connection, ApiMode.BULK_API_V1);
        // For the zipped content types the value processor is given the column names through
        // setRequestFiles.
        if (contentType.equalsIgnoreCase("zip_csv") || contentType.equalsIgnoreCase("zip_xml")) {
          vf.setRequestFiles(columnNames);
        }
          
        // Positions of the Content and DecodedContent columns, used only for ContentNote; -1 means
        // the column is not present.
        int contentIndex = -1;
        int decodedContentIndex = -1;
        
        if (isContentNote) {
          for (int i = 0; i <  mapper.names.length; i++) {
              FieldMetadata col = mapper.columns[i];
              if (StringUtils.equalsIgnoreCase(SalesforceQueryBase.getInternalFieldName(col), "DecodedContent"))
                decodedContentIndex = i;
              else if (StringUtils.equalsIgnoreCase(SalesforceQueryBase.getInternalFieldName(col), "Content"))
                contentIndex = i;
          }
        }
        
        // Size of the buffer right after a batch preamble; it stays -1 until the first flush, so
        // after the loop any size above it means rows are still unsent.
        int tblRsReset = -1;
        int xmlEndSpace = 0;
        if (contentTypeConnectionProperty.equals("XML")) {
            // Bytes reserved for the closing tag in the size check, so the final XML stays within
            // the size limit.
            xmlEndSpace = StringUtils.getBytes(xmlEnd, "utf-8").length;
        }

        ByteAccumulator sBuffer = new ByteAccumulator();
        do {
          // Use this for contentnote decodedcontent
          boolean contentSet = false;
          
          // sBuffer holds one serialized row, so its size is known before deciding whether the
          // current batch must be sent first.
          sBuffer.reset();
          if (contentTypeConnectionProperty.equals("XML")) {
              sBuffer.append("<sObject>");
          }
              
          // setup the variables for writing the data
          for (int i = 0; i < mapper.names.length; i++) {
            // add the external id column or id
            if (action.equals("upsert") && mapper.labels[i] != null && StringUtils.toLowerCase(mapper.labels[i]).equals("externalidcolumn")) {
              // The marker column is never serialized. Its value replaces the external id only
              // while the name still equals "id", so normally the first row's value is used for
              // the job.
              if (externalIDFieldName.equals("id")) {
                externalIDFieldName = tableDataRS.getString(tableDataRS.indexOf("externalidcolumn"));
              }
            } else {
                FieldMetadata col = mapper.columns[i];
                // Columns with neither metadata nor a relationship path are validated and skipped;
                // an invalid name throws.
                if (col == null && mapper.relationshipPaths[i] == null) {
                    // might also be an xmlTag for the upsert operation
                    validateColumn(objectName, meta, mapper.names[i]);
                    continue;
                }
                // handle readonly columns
                if (isReadOnlyColumn(col, operation))
                    throw MessageCatalog2.formatColumnError("The column '{0}' is readonly or not createable.", col.getTypeName());
                // Raw cursor value for the column, read through the mapper's index.
                String val  = tableDataRS.getString(mapper.indices[i]);

                // For a content note only one of the Content and DecodedContent
                // columns is written.
                if (isContentNote && (col != null && (i == contentIndex || i == decodedContentIndex))) {
                  // For ContentNote exactly one of the two content columns is written: the first
                  // non-empty one wins. An empty one is skipped if the other was already written,
                  // or if it comes before the other column.
                  if (!StringUtils.isNullOrEmpty(val)) { 
                      if (contentSet) continue;
                      contentSet = true;
                  } else { 
                    if (contentSet) continue;
                    // Example with Content at 2 and DecodedContent at 5: if both are empty,
                    // Content is skipped (2 < 5) and DecodedContent is written. If only
                    // DecodedContent is present (Content index -1), it is written even when empty.
                    if (i < contentIndex || i < decodedContentIndex) continue;
                  }
                }
                String value = null;
                // Relationship columns without metadata are formatted as plain strings, with no
                // field type to apply.
                if (col == null && mapper.relationshipPaths[i] != null) {
                    value = vf.formatString(val);
                } else {
                    value = vf.formatValue(col, val);
                }
                
                // If col is null, but relationship is not, consider it empty string
                boolean isRelationshipNoneValue = value == null && mapper.relationshipPaths[i] != null && col == null;
                
                // empty reference values are left blank
                boolean containsFakeEmptyString = value == null && col != null && (!col.isNillable()) && col.getLength() == 16;
                // Both null cases add only a separator in CSV and write nothing in XML.
                if (isRelationshipNoneValue) {
                  // Pass along an empty string in between commas
                  if (contentTypeConnectionProperty.equals("CSV")) sBuffer.append(columnSeparator);
                } else if (containsFakeEmptyString) {
                    if (contentTypeConnectionProperty.equals("CSV")) sBuffer.append(columnSeparator);
                } else {
                  if (contentTypeConnectionProperty.equals("XML")) {
                    String columnName = getColumnName(stripNames, isContentNote, col, mapper.labels[i]);
                    // XML writes null as an xsi:nil element and skips empty strings. Relationship
                    // values are nested as an sObject child inside the relationship element, and
                    // all values are XML-escaped.
                    if (value == null) {
                        sBuffer.append("<").append(columnName).append(" xsi:nil=\"true\"/>");
                      } else if (!StringUtils.isNullOrEmpty(value)) {
                        // A relationship column of the form relationship.field is written as a
                        // relationship element holding an sObject with that field.
                        if (mapper.relationshipPaths[i] != null) {
                            sBuffer.append("<").append(mapper.relationshipPaths[i][0]).append("><sObject><").append(mapper.relationshipPaths[i][1])
                                   .append(">").append(StringUtils.escapeXml(value)).append("</").append(mapper.relationshipPaths[i][1]).append("></sObject></")
                                   .append(mapper.relationshipPaths[i][0]).append(">");
                        } else {
                            sBuffer.append("<").append(columnName).append(">").append(StringUtils.escapeXml(value)).append("</").append(columnName).append(">");
                        }
                      }
                  } else if (contentTypeConnectionProperty.equals("CSV")) {
                     // isFirstCol records that a value was already written in this row, so a
                     // separator goes before every value but the first; it is reset when the row
                     // ends.
                     if (i > 0 && isFirstCol) sBuffer.append(columnSeparator);
                     if (!StringUtils.isNullOrEmpty(value)) {
                       // Values the processor does not report as already quoted are quoted with
                       // respect to the separator; empty values leave an empty field.
                       if (!vf.isQuoted(value)) {
                         value = StringUtils.quote(value, columnSeparator, false);
                       }
                       sBuffer.append(value);
                     }
                     isFirstCol = true;
                  }
                }
            }
          }
        
          // XML closes the sObject; CSV ends the row and resets the separator flag for the next
          // row.
          if (contentTypeConnectionProperty.equals("XML")) {
            sBuffer.append("</sObject>");
          } else {
            isFirstCol = false;
            sBuffer.append("\r\n");
          }
              
          // Figure out how big the buffer is
          int tblRsSize = sBuffer.size();
              
          // Decided before the current row is added: send when the batch holds batchSize rows, or
          // when adding this row and the closing tag would pass 10,000,000 bytes. Example with
          // batchSize 10000: row 10001 sends the first 10000 and starts the next batch. Requiring
          // at least one row stops an empty batch from being sent when one row alone is larger
          // than the limit.
          if (totalRowsInBatch >= batchSize ||
                  (totalRowsInBatch >= 1 && tempFile.size()
                          + tblRsSize + xmlEndSpace > 10000000)) {
            if (contentTypeConnectionProperty.equals("XML")) {
                tempFile.append(xmlEnd);
            }
                  
            // send it
            if (jobId == null) {
              // The job is created lazily on the first send, after at least one row has fixed the
              // upsert external id name.
              jobId = createJob(
                      connection, eo,
                      objectName,
                      action,
                      contentType,
                      externalIDFieldName);
            }

            // When maxThreads batches are in flight, the loop blocks until any one finishes before
            // submitting more.
            if (inFlightCount == maxThreads) {
              try {
                waitForAnyBatch(batchIds, resultFiles);
                inFlightCount--;
              } catch (ApiException3 ex) {
                // An InvalidJobState error with a cached job and retries left closes every batch
                // and restarts the whole operation by recursion, returning its result; any other
                // error is rethrown.
                if (!retryOnInvalidJobState(ex, connection, action, objectName,
                        externalIDFieldName, contentType, batchIds))
                  throw ex;
                return executeBulkOperation(eo);
              }

              // If we're not waiting for results, check for a completed batch
              // Replace the batch with a null once we're done processing it.
              if (!waitForResults) {
                // Finished batches are recorded strictly in submission order, stopping at the
                // first unfinished one; a recorded entry is set to null and nextResultIndex moves
                // past it.
                while (nextResultIndex < batchCount &&
                          resultFiles.get(nextResultIndex) != null) {
                  recordBatchResult(resultFiles.get(nextResultIndex),
                          rowCountPerBatch.get(nextResultIndex),
                          jobId, objectName, tm, lastResultInfo);
                  resultFiles.set(nextResultIndex, null);
                  nextResultIndex++;
                }
              }
            }

            // The counter is incremented first, so logging ids start at 1.
            batchCount++;
            // The batch gets the buffer's full content; the three lists are appended together so
            // their indexes stay aligned.
            batchIds.add(createBatch(jobId, tempFile.getContent(), contentType,
                        tempDir, batchSize, batchIdBase + batchCount, isParallel));
            resultFiles.add(null);
            rowCountPerBatch.add(totalRowsInBatch);
            totalRows += totalRowsInBatch;
            inFlightCount++;

            // The buffer is reused, so each new batch begins again with the XML preamble or CSV
            // header, and tblRsReset marks where its rows start.
            tempFile.reset();
            if (contentTypeConnectionProperty.equals("XML")) {
                tempFile.append(xmlStart);
                tblRsReset = tempFile.size();
            } else if (contentTypeConnectionProperty.equals("CSV")) {
                tempFile.append(columnBuffer.toString()).append("\n");
                tblRsReset = tempFile.size();
            }
            // The row that triggered the send is appended below as the first row of the new batch.
            totalRowsInBatch = 0;
          }
          // The row is appended only after the send decision, so it is never split across two
          // batches.
          tempFile.append(sBuffer.toByteArray(), 0, sBuffer.size());
          totalRowsInBatch++;
        } while (tableDataRS.next());
        // Sends the last partial batch with the same job creation, throttling and retry handling
        // as in the loop.
        if (tempFile.size() > tblRsReset) {
          if (contentTypeConnectionProperty.equals("XML")) {
            tempFile.append(xmlEnd);
          }
          // send it            
          if (jobId == null) {
            // Reached when every row fit into one batch, so the job is created here.
            jobId = createJob(connection, eo, objectName, action, contentType, externalIDFieldName);
          }
          
          // Same in-flight cap as inside the loop.
          if (inFlightCount == maxThreads) {
              try {
                waitForAnyBatch(batchIds, resultFiles);
                inFlightCount--;
              } catch (ApiException3 ex) {
                if (!retryOnInvalidJobState(ex, connection, action, objectName,
                        externalIDFieldName, contentType, batchIds))
                  throw ex;
                return executeBulkOperation(eo);
              }
            
              // If we're not waiting for results, check for a completed batch
              // Replace the batch with a null once we're done processing it.
              if (!waitForResults) {
                while (nextResultIndex < batchCount &&
                        resultFiles.get(nextResultIndex) != null) {
                    recordBatchResult(resultFiles.get(nextResultIndex),
                              rowCountPerBatch.get(nextResultIndex),
                              jobId, objectName, tm, lastResultInfo);
                    resultFiles.set(nextResultIndex, null);
                    nextResultIndex++;
                }
              }
          }

          // Registers the final batch with the same aligned list entries as in the loop.
          batchCount++;
          batchIds.add(createBatch(jobId, tempFile.getContent(), contentType, tempDir, batchSize,
                  batchIdBase + batchCount, isParallel));
          resultFiles.add(null);
          rowCountPerBatch.add(totalRowsInBatch);
          totalRows += totalRowsInBatch;
          inFlightCount++;
        }
      }
      
      // Need to wait for any remaining batches
      while (inFlightCount > 0) {
        // Drains all in-flight batches, with the same restart on InvalidJobState; afterwards every
        // resultFiles entry holds a finished batch id.
        try {
          waitForAnyBatch(batchIds, resultFiles);
          inFlightCount--;
        } catch (ApiException3 ex) {
          if (!retryOnInvalidJobState(ex, connection, action, objectName,
                  externalIDFieldName, contentType, batchIds))
            throw ex;
          return executeBulkOperation(eo);
        }
      }

      // Write the results for all the files if we're not waiting for results.
      if (!waitForResults) {
        // Without waiting, each remaining batch is recorded with its submitted row count, and
        // totalRows stays the number of rows sent.
        try {
          while (nextResultIndex < resultFiles.size()) {
              recordBatchResult(resultFiles.get(nextResultIndex),
                        rowCountPerBatch.get(nextResultIndex),
                        jobId, objectName, tm, lastResultInfo);
              resultFiles.set(nextResultIndex, null);
              nextResultIndex++;
          }
        } catch (Exception e) {
            throw RteExceptions.wrap(e);
        }
      } else {
        // BulkPollingInterval defaults to 500 ms between job status polls.
        int bulkPollingInterval = StringUtils.parseInt(connection.getProperty("BulkPollingInterval"), 500);
        // The set of batch ids still pending, keyed by id.
        Hashtable batchesToCheck = new Hashtable();

        // resultFiles holds the batch ids to check
        for (String id : resultFiles) {
          batchesToCheck.put(id, id);
        }
        // The job id in the shared settings tells the status reader which job to poll.
        settings.put("jobid", jobId);
        // Polls until every batch reports Completed, Failed or Not Processed; the state names are
        // compared case-sensitively.
        while(batchesToCheck.size() > 0) {
          waitMillis(bulkPollingInterval);
          ConfigMap[] responses = context.execute(new JobStatusReader(), settings);
          for (ConfigMap response : responses) {
            String batchId = response.get("id");
            if(batchesToCheck.containsKey(batchId)) {
              String state = response.get("state");
              boolean batchIsComplete = 
                      state.equals("Completed") || state.equals("Failed") || state.equals("Not Processed");
              if (batchIsComplete) {
                batchesToCheck.remove(batchId);
              }
            }
          }
        }
        
        try {
          // After fields are registered for the object, per-record results are read and totalRows
          // becomes the number of successful records instead of rows sent.
          BulkFieldProvider.addFields((ConnectionContext)this.connection, this.query.getSource().getName(), null);
          totalRows = collectBatchResults(resultFiles, jobId, 
                  contentTypeConnectionProperty, objectName, tm, lastResultInfo);
        } catch (Exception e) {
          throw RteExceptions.wrap(e);
        }
      }

      // @affectedrows then reports rows sent in non-waiting mode and successful records in waiting
      // mode, and the context is committed.
      rows.clear();
      // update @AffectedRows and Commit
      context.setColumn("@affectedrows", StringUtils.valueOf(totalRows));
      context.commit();
    }
    return executed;
  }

  /**
   * Treats the field as a ContentNote column when its path names ContentNote; fld must be non-null
   * because its path is read first.
   */
  protected String formatFieldValue(boolean stripNames, FieldMetadata fld, String label) {
    return getColumnName(
            stripNames,
            StringUtils.equalsIgnoreCase(fld.getPath(), "ContentNote"),
            fld,
            label);
  }
  
  /**
   * With stripNames the internal field name is used, falling back to the type name when it is
   * empty. For ContentNote, DecodedContent is written as Content. A column without metadata uses
   * its label.
   */
  protected String getColumnName(boolean stripNames, boolean isContentNote, FieldMetadata fld, String label) {
    if (fld != null) {
        String cName = fld.getTypeName();
        if (stripNames) {
            cName = StringUtils.ifEmpty(
                    SalesforceQueryBase.getInternalFieldName(fld),
                    fld.getTypeName());
        }
        // a content note's DecodedContent is written as Content
        if (isContentNote && StringUtils.equalsIgnoreCase(cName, "DecodedContent"))
          return "Content";
        return cName;
    } else {
        return label;
    }
  }

    /**
     * detect the query type
     *
     * @return INSERT, DELETE, UPDATE or UPSERT, else UNKNOWN
     */
    private QueryType detectOperation() {
        // Checked in order insert, delete, update, upsert, so a query carrying more than one part
        // is treated as the first one found.
        QueryType operation = QueryType.UNKNOWN;
        if (query.getInsert() != null && query.getInsert().getColumns() != null)
            operation = QueryType.INSERT;
        else if (query.getDelete() != null && query.getDelete().getTable() != null)
            operation = QueryType.DELETE;
        else if (query.getUpdate() != null && query.getUpdate().getTable() != null)
            operation = QueryType.UPDATE;
        else if (query.getUpsert() != null && query.getUpsert().getColumns() != null)
            operation = QueryType.UPSERT;
        return operation;
    }

  /**
   * get the supported fields with Polymorphic DataType
   *
   * @return ArrayList<PolymorphicField> list of polymorphic fields
   * @throws ApiException3
   */
  public ArrayList<PolymorphicField> getPolymorphicFields(AbstractSourceObject sourceObject)
            throws ApiException3 {
    // First pass collects columns whose metadata marks them polymorphic, with their formatted
    // value and relationship name. The second pass looks up the Type and ExternalFieldName
    // companion columns. Only tuples with both companions non-empty are returned.
    ArrayList<PolymorphicField> fields = new ArrayList<PolymorphicField>();
    // retrieve metadata for the specified salesforce object
    DescribeResult metadata = ConfigParser.describe(connection, sourceObject.getName());
    ValueFormatter vf = new ValueFormatter((ConnectionContext) connection);

    CloneableList columns = sourceObject.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      String colName = ((FieldExpression) columns.get(i)).getColumnName();
      // Metadata is matched by column name together with its alias.
      if (metadata.hasField(colName, ((FieldExpression) columns.get(i)).getAlias())) {
        FieldMetadata field = metadata.getField(colName);
        if (StringUtils.toBoolean(field.resolve("IsPolymorphic"), false)) {
          PolymorphicField tuple = new PolymorphicField();
          // Companion names are built from this resolved name, so with stripNames they must match
          // the internal field name, e.g. OwnerIdType for OwnerId.
          tuple.fieldName = SalesforceQueryBase.resolveInternalName(
                  stripNames, metadata, colName);
          tuple.value = getFormattedColumn(sourceObject, vf, i);
          tuple.relationshipName = field.resolve("RelationShipName");
          fields.add(tuple);
        }
      }
    }

    ArrayList<PolymorphicField> validFields = new ArrayList<PolymorphicField>();
    for (PolymorphicField tuple : fields) {
      String cType = tuple.fieldName + "Type";
      String cExt = tuple.fieldName + "ExternalFieldName";

      for (int i = 0; i < columns.size(); i++) {
        if (StringUtils.equalsIgnoreCase(cType, ((FieldExpression) columns.get(i)).getColumnName())) {
          // If several columns match a companion name, the last one wins.
          tuple.typeName = getFormattedColumn(sourceObject, vf, i);
        } else if (StringUtils.equalsIgnoreCase(cExt, ((FieldExpression) columns.get(i)).getColumnName())) {
          tuple.externalFieldName = getFormattedColumn(sourceObject, vf, i);
        }
      }
      // A polymorphic field lacking either companion value is left out entirely and gets no nested
      // element.
      if (!StringUtils.isNullOrEmpty(tuple.typeName) && !StringUtils.isNullOrEmpty(tuple.externalFieldName))
        validFields.add(tuple);
    }

    return validFields;
  }

  private String getFormattedColumn(
          AbstractSourceObject sourceObject,
          ValueFormatter vf, int i) {
    // Formatting errors are logged at level 3 when a logger exists, and the column is treated as
    // an empty string.
    try {
        return vf.formatField((FieldExpression) sourceObject.getColumns().get(i));
    } catch (Exception e) {
      if (((ConnectionContext)connection).getLogger() != null)
        ((ConnectionContext)connection).getLogger().log(3, LogCategory.FORMAT, e);
    }

    return "";
  }

  private int getBatchSize(ProviderApi connection,
      int defaultVal) {
      // Non-positive or missing values, and values at or above the default, fall back to the
      // default: with default 10000, BatchSize 2500 gives 2500 and 20000 gives 10000.
      int iBatchSize = StringUtils.toInt(connection.getProperty("BatchSize"), 0);
      // if property not set or invalid value, then use default value
      if (iBatchSize <= 0 || iBatchSize >= defaultVal)
          iBatchSize = defaultVal;
      return iBatchSize;
  }
  
  private String getColumnValue(RowCursor tableDataRS, String colName) throws ApiException3{
    String columnValue;
    // The column is found by name on the cursor; read errors are rethrown through
    // RteExceptions.wrap.
    int columnIndex = tableDataRS.indexOf(colName);
    try {
        columnValue = tableDataRS.getString(columnIndex);
    } catch (Exception e) {
        throw RteExceptions.wrap(e);
    }
    return columnValue;
  }

  /**
   * Retrieve the operation name Insert -> insert Update -> update, Delete ->
   * delete, Upsert -> upsert
   * 
   * @param operation
   * @return
   */
  private static String operationName(QueryType operation) {
      // Lowercase verb used for the id check and as the bulk job action; UNKNOWN maps to an empty
      // string.
      if (operation == QueryType.INSERT)
          return "insert";
      else if (operation == QueryType.UPDATE)
          return "update";
      else if (operation == QueryType.DELETE)
          return "delete";
      else if (operation == QueryType.UPSERT)
          return "upsert";
      else
          return "";
  }

    /**
     * The SOAP request for inserts is named create; the other operations use their plain names.
     */
    private static String operationVerb(QueryType operation) {
        return (operation == QueryType.INSERT) ? "create" : operationName(operation);
    }
  
  private BatchIterator createBatch(String job, String aggregateFormat,
          String contentType, String tempDir, int batchSize, String loggingBatchId,
          boolean isParallel)
          throws ApiException3 {
    // Each batch gets its own copy of the shared settings plus its job id, content, content type,
    // temporary directory and logging id.
    ConfigMap params = context.newConfig();
    StringUtils.copyValues(settings, params, true);
    params.put("id", job);
    params.put("aggregate", aggregateFormat);
    params.put("contenttype", contentType);
    params.put("temporarydirectory", tempDir);
    params.put("loggingbatchid", loggingBatchId);
    // Timeout is read from settings in seconds and defaults to 60 when missing or not a number.
    String timeoutString = settings.get("Timeout");
    int timeout = StringUtils.parseInt(timeoutString, 60);
    // The writer is given the inherited columnNames, and the queue is sized to the batch size.
    BatchIterator status = context.createBatchIterator(
            new BatchCreateWriter(this.columnNames), params);
    status.setQueueSize(batchSize);
    status.setOverflowPolicy(1);
    status.setTimeoutSeconds(timeout);
    // Parallel batches get an initial hasRowsFrom(0) call when they are created; serial ones are
    // first polled in waitForAnyBatch.
    if (isParallel) {
        status.hasRowsFrom(0);
    }
    return status;
  }

  private String createJob(ProviderApi connection, ExecuteOptions eo,
      String objectName, String operation, String contentType,
      String externalIdColumn) throws ApiException3 {
      // Job parameters are written into the shared settings, so later readers such as the status
      // and result readers see them. ReuseJob is set to true for every job.
      String concurrencyMode = "Parallel";
      if (!StringUtils.isNullOrEmpty(connection.getProperty("BulkAPIConcurrencyMode"))) {
          if ("serial".equals(StringUtils
                  .toLowerCase(connection.getProperty("BulkAPIConcurrencyMode")))) {
              concurrencyMode = "Serial";
          }
      }

      // The object and external id names are resolved with stripNames; the external id is resolved
      // even when it is empty for non-upsert jobs.
      this.settings.put("ObjectName", getObjectInternalName(stripNames, this.connection, objectName));
      this.settings.put("Action", operation);
      this.settings.put("ConcurrencyMode", concurrencyMode);
      this.settings.put("ContentType", contentType);
      this.settings.put("ExternalIdColumn", resolveFieldName(stripNames, this.connection, objectName, externalIdColumn));
      settings.put("ReuseJob", "true");
      rows.clear();
      this.context.executeWithOptions(new BulkJobCreator2(), settings, eo);

      // The creator reports through rows, cleared just before the call; an empty result means no
      // job was created.
      if (this.rows.size() == 0)
          throw MessageCatalog2.error("Unable to create a job for the batch!");

      // The id of the first returned row becomes the job id used by every batch.
      return ((RsbItem) rows.elementAt(0)).getValue("id");
  }

  private boolean retryOnInvalidJobState(
          ApiException3 exception, ProviderApi connection,
          String operation, String objectName, String externalIdColumn,
          String contentType, ArrayList<BatchIterator> batchIds)
  {
      // Only errors whose message contains InvalidJobState are retried, and only while retryCount
      // is below the policy limit.
      boolean exInvalidJobState = StringUtils.getMessage(exception).contains("InvalidJobState");
      if (exInvalidJobState && retryCount < RetryPolicy.getMaxRetries(connection)) {
          // The cache key uses the raw BulkAPIConcurrencyMode value, or Parallel when it is empty,
          // together with the operation, object, external id column and content type.
          String concurrencyMode = StringUtils.ifEmpty(this.connection.getProperty("BulkAPIConcurrencyMode"), "Parallel");
          String key = BulkJob.cacheKey(operation, objectName, externalIdColumn, concurrencyMode, contentType);
          // Without a cached job for this key there is nothing to drop and the error is not
          // retried.
          Object jobId = ((ConnectionContext)connection).getJobCache().get(key);
          if (jobId == null)
              return false;
          ((ConnectionContext)connection).getJobCache().remove(key);
          // The cached entry has been removed so the restart does not find that job under this
          // key; open batches are closed and rows cleared.
          closeBatches(batchIds);
          rows.clear();
          retryCount++;
          return true;
      }
      return false;
  }

  /**
   * Closes every batch still open; close errors are ignored so each iterator gets its turn.
   */
  private void closeBatches(ArrayList<BatchIterator> batchIds) {
      for (BatchIterator job : batchIds) {
          // Finished batches were replaced by null in waitForAnyBatch and are skipped.
          if (job == null)
              continue;
          try {
              job.close();
          } catch (ApiException3 ignored) {
          }
      }
  }

  private void waitForAnyBatch(
          ArrayList<BatchIterator> batchs,
          ArrayList<String> result)
          throws ApiException3
  {
    // Scans the batches in submission order until one reports hasRowsFrom(10), then returns after
    // handling only that one.
    while (true) {
      for (int i = 0; i < batchs.size(); i++) {
        BatchIterator batch = batchs.get(i);
        if (batch != null && batch.hasRowsFrom(10)) {
          // The batch id is stored at the same index, the iterator slot is set to null so it is
          // not polled again, and the iterator is closed.
          result.set(i, batch.getConfig().get("id"));
          batchs.set(i, null);
          batch.close();
          return;
        }
      }
    }
  }

  private void recordBatchResult(
          String batchId, int numRecords, String jobId,
          String objectName, TempTable tm,
          boolean lastResultInfo)
          throws ApiException3 {
    // Records one batch when results are not awaited: an Info#TEMP row always, and a summary row
    // in LastResultInfo when that table exists.
    try {
      ConfigMap values = context.newConfig();
      values.put("batchid", batchId);
      values.put("jobid", jobId);
      values.put("TableName", objectName);
      tm.insertRow("Info#TEMP", values);

      // Last Result Info table row
      if (lastResultInfo) {
          // Summary layout: "true", three nulls, the submitted row count, batch id, job id, object
          // name and a null record id.
          Vector resultRow = new Vector();
          resultRow.add("true");
          resultRow.add(null);
          resultRow.add(null);
          resultRow.add(null);
          resultRow.add(StringUtils.valueOf(numRecords));
          resultRow.add(batchId);
          resultRow.add(jobId);
          resultRow.add(objectName);
          resultRow.add(null);
          tm.writeRow(
                  TempTable.ROW,
                  resultRow);
      }
    } catch (Exception e) {
      throw RteExceptions.wrap(e);
    }
  }

  private int collectBatchResults(
          ArrayList<String> resultfiles, String jobId,
          String contentType, String objectName,
          TempTable tm, boolean lastResultInfo)
          throws Exception {
    // For each batch, records an Info#TEMP row, then reads its per-record results and counts the
    // successful ones; the total is returned.
    int totalRows = 0;
    for (String batch : resultfiles) {
      ConfigMap values = context.newConfig();
      values.put("batchid", batch);
      values.put("jobid", jobId);
      values.put("TableName", objectName);
      tm.insertRow("Info#TEMP", values);
            
      // The reader takes the job, batch and content type from the shared settings, which are
      // overwritten for each batch.
      settings.put("jobid", jobId);
      settings.put("batchid", batch);
      settings.put("contenttype", contentType);

      ConfigMap[] result = context.execute(new BatchResultReader(), settings); 
            
      StringBuilder errorMessage = new StringBuilder();
      StringBuilder status = new StringBuilder();
      for (ConfigMap resultValues : result) {
        // Success is a case-insensitive match with "true"; any other value counts as a failure.
        boolean success = StringUtils.equalsIgnoreCase(resultValues.get("success"), "true");
        if (success) totalRows++;
        // Per-record rows are written only when the LastResultInfo table exists, but successes are
        // counted either way.
        if (lastResultInfo) {
            Vector resultRow = new Vector();
            resultRow.add(success ? "true" : "false");
            resultRow.add(success ? "1" : "0");

            // generate the error info column fields
            if (!success) {
                // At least one pass is made even with no error entries; entries here are read by a
                // 0-based index.
                int errCount = Math.max(1, resultValues.count("errors.statuscode"));
                for (int i = 0; i < errCount; i++) {
                    String message = resultValues.getAt("errors.message", i);
                    // Status entries pair each code with its message through
                    // appendValueWithPrefix, while the message buffer collects the messages alone.
                    appendValueWithPrefix(status, resultValues.getAt("errors.statuscode", i), message);
                    appendValue(errorMessage, message);
                }
            }
            // Both buffers are cleared after every record, so errors never carry over into the
            // next row.
            resultRow.add(status.length() == 0 ? null : status.toString());
            status.setLength(0);
            resultRow.add(errorMessage.length() == 0 ? null : errorMessage.toString());
            errorMessage.setLength(0);

            // Row layout: success text, "1" or "0", status, messages, "1" or "0" again, "v1",
            // batch id, job id, object name and record id.
            resultRow.add(success ? "1" : "0");
            resultRow.add("v1");
            resultRow.add(batch);
            resultRow.add(jobId);
            resultRow.add(objectName);
            resultRow.add(resultValues.get("id"));
            // With repeatResultId set, the record id is added a second time at the end of the row.
            if (repeatResultId)
                resultRow.add(resultValues.get("id"));
            tm.writeRow(
                    TempTable.ROW,
                    resultRow);
          }
      }
    }
    return totalRows;
  }
}
