/*
 * Runs an INSERT or UPSERT statement and writes its results as rows in the context. Names ending
 * in #TEMP, and the OrderItemsRest type, return early through their own paths. Otherwise the
 * detected bulk mode picks a bulk or batch path. Only when neither reports handling the work is a
 * single create or upsert request built from all statement rows and sent.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * INSERT operator for Salesforce objects
 */
public class SalesforceInsertOperator extends BulkDmlCommand implements ActionHandler, ExecuteOptions {

  @Override
  public void execute(ApiRequest request) throws ApiException3 {
    initialize(request);
    // Starts from the statement type, but can be switched to true below when an ExternalIdColumn
    // pseudo-column is supplied.
    boolean isUpsert = query.getType() == QueryType.UPSERT;
    String actionName = (isUpsert ? "salesforceUpsertRow" : "salesforceAddRow");
    String typeName = query.getStatement().getTable().getValue();
    if (Strings.endsWith(typeName, "#TEMP", true)) {
      context.setColumn("@affectedrows", String.valueOf(((BindOptions) connection).getTempTable().insertRows(typeName, (InsertStatement) query.getStatement())));
      context.pushRow();
      return;
    }
 
    // OrderItemsRest is inserted through its own call
    if (Strings.equalsIgnoreCase(typeName, "OrderItemsRest")) {
      OrderItemsInsert oi = new OrderItemsInsert();
      request.runTask(oi, settings);
      return;
    }

    // set the object name
    settings.set("objectname", getObjectInternalName(useDisplayNames, connection, typeName));

    // try the bulk or batch paths first
    boolean isDrainBulk = false, isUseBatch = false;
    // Bulk API v2 only reads and clears a flag, v1 runs a bulk operation, and any other mode tries
    // a batch; a true result from any of them skips the single-call path.
    BulkApiMode readMode = BulkQueryExecutor3.detectBulkSupport((BindOptions) connection, query);

    if (readMode == BulkApiMode.BULK_API_V2) {
      isDrainBulk = checkAndClearFlag();
    } else if (readMode == BulkApiMode.BULK_API_V1) {
      isDrainBulk = executeBulkOperation(this);
    } else {
      isUseBatch = executeBatch(actionName, this);
    }

    // otherwise send a single create or upsert call
    if (!isDrainBulk && !isUseBatch) {
      // describe the object
      DescribeResult describe = ConfigParser.describeObject(request, typeName);
      
      // external ID field defaults to id
      String externalIdValue = "id";
      boolean upsertCall = isUpsert;
      
      ValueFormatter formatter = new ValueFormatter((BindOptions) connection);      
      String typeValue = getObjectInternalName(useDisplayNames, connection, typeName);
      SoapEnvelopeBuilder.BodyBuilder body = null;
      InsertStatement insert = (InsertStatement) query.getStatement();
      // The row == 0 test makes the loop run once even when the statement reports no rows; all
      // rows share one request body.
      for (int row = 0; row == 0 || row < insert.getRows().size(); row++) {
      Hashtable<String, String> colValues = new Hashtable<String, String>();

      // insert values into hash table
      for (FieldExpression fieldExpression: insert.getFields(row)) {
        validateColumn(typeName, describe, fieldExpression.getColumnName());
        FieldMetadata meta = null;
        
        // Lookup failures are ignored, and a column without metadata is then skipped, after
        // validateColumn has already run on it.
        try { meta = describe.getField(fieldExpression.getColumnName()); } catch (ApiException3 exc) {}
        if (meta == null)
          continue;
        String strValue = formatter.formatTypedValue(meta, fieldExpression.getExpression().getNode());
        // Pseudo-columns never become record fields: trigger names go into settings, and
        // ExternalIdColumn supplies the external ID field name and forces an upsert call.
        if (Strings.toBoolean(meta.resolve("IsPseudoColumn"), false) == true) {
          if (Strings.contains(SalesforceOperation.autoResponseTriggers, fieldExpression.getColumnName(), true)) {
            settings.set(fieldExpression.getColumnName(), strValue);
          } else if (Strings.equalsIgnoreCase(fieldExpression.getColumnName(), "ExternalIdColumn")) {
            externalIdValue = strValue;
            isUpsert = true;
            upsertCall = true;
          }
          continue;
        }
        String fieldName = formatFieldValue(useDisplayNames, meta, fieldExpression.getColumnName());
        if (Strings.isEmpty(strValue)) {
          // Empty values are dropped, except in an upsert, where a field whose metadata length is
          // not 16 is sent as an empty string.
          if (isUpsert && (meta.getLength() != 16)) {
            colValues.put(fieldName, "");             
          }    
          continue;
        }    
        colValues.put(fieldName, strValue);
      }

  
      // create request
      if (body == null) {
        // The body and its call kind are fixed on the first row, so externalIDFieldName is written
        // at most once.
        body = AbstractDmlRow.newBody((upsertCall ? "upsert" : "create"), AbstractDmlRow.buildBody((BindOptions) connection));          
        if (upsertCall)
          body.addTypedElement("externalIDFieldName", externalIdValue);
      }
      
      AbstractDmlRow.addSObjectType(body, typeValue);  
      writeRecordFields(body, colValues);
      body.close();
      }
      body.close();
      
      // send request
      settings.set("connectionobject", context.getProperty("connectionobject"));
      // Clearing rows here leaves only the items that process adds for this request's response.
      rows.clear();
      
      if (upsertCall) {
        request.send(new UpsertRequest(body, true), settings, this);
      } else {
        request.send(new InsertRequest(body, true), settings, this);
      }       
    }
    
    // Batch results go through writeResultRows with the action name; bulk and single-call results
    // use writeResult.
    if (isUseBatch) {
      writeResultRows(rows, actionName);
    } else {
      writeResult(rows);
    }
  }

  @Override
  public String getOperationName() {
    return null;
  }

  @Override
  public void process(ConfigMap row) throws ApiException3 {
    RsbItem            result  = ((ResultRow) row).getItem();
    rows.add(result);
  }

  /**
   * Write INSERT responses to result set
   */
  private void writeResult(Vector rows) throws ApiException3 {
    // Each response item yields one pushed row. A success sets @affectedrows to 1 plus the id and
    // created columns; a failure sets only 0. For example, two items with one failing give rows
    // with 1 and 0.
    for (Object row : rows) {
      RsbItem result = (RsbItem) row;
      if (Strings.toBoolean(result.getValue("success"), false) == true) {
        context.setColumn("@affectedrows", "1");     
        String idColumn = SalesforceQueryBase.getIdFieldName(stripNames, connection, query.getTableName());
        context.setColumn(idColumn, result.getValue("id"));  
        context.setColumn("created", result.getValue("created"));
        context.pushRow();
      } else {
        context.setColumn("@affectedrows", "0");     
        context.pushRow();        
      }
    }
  }

}
