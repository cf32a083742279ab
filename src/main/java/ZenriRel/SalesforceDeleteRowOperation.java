/*
 * Deletes Salesforce rows for a SQL delete statement. It first tries the bulk path that matches
 * the detected bulk API version, or batch execution when neither version applies. If neither path
 * ran, it gathers the row IDs from the WHERE clause and sends a single SOAP delete request listing
 * them. Rows returned to process are collected in rows and then written either as batch results or
 * as a single affected-row report.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Salesforce implementation for the xSalesforceDeleteRow command.
 *
 *
 */
public class SalesforceDeleteRowOperation extends BulkDmlCommand implements ActionHandler, ExecuteOptions
{
  /**
   * Deletes the rows identified by their IDs, using the bulk API or batch
   * execution where available, and writes the result.
   */
  @Override
  public void execute(final ApiRequest req) throws ApiException3
  {
    initialize(req);

    boolean bulk = false;
    boolean batch = false;

    String serviceName = "salesforceDeleteRow";
    String sourceName = statement.getTable().getDisplayName();

    settings.put("objectname", getObjectInternalName(stripNames, connection, sourceName));

    // For BULK_API_V2 the bulk outcome comes from checkAndClearFlag; V1 runs the bulk operation
    // here; every other mode attempts batch execution.
    BulkApiMode bulkMode = BulkQueryExecutor3.detectBulkSupport((ConnectionContext) connection, query);
    if(bulkMode == BulkApiMode.BULK_API_V2)
    {
      bulk = checkAndClearFlag();
    }
    else if(bulkMode == BulkApiMode.BULK_API_V1)
    {
      bulk = executeBulkOperation((ExecuteOptions) this);
    }
    else
    {
      batch = executeBatch(serviceName, this);
    }

    if (!bulk && !batch)
    {
      settings.remove("id");
  
      List<String> ids = new ArrayList<String>();
      collectIdFilters(ids, statement.getTable().getDisplayName(), (AbstractElement) query.getWhere());

      // With no ID found in the WHERE clause there is nothing to target, so a required-column
      // error naming ID is raised.
      if (ids.size() <= 0)
      {
        throw ErrorFactory3.requiredColumnsException((Exception) null, "ID");
      }

      SoapEnvelopeBuilder.BodyBuilder body = AbstractDmlRow.newBody("delete", AbstractDmlRow.buildBody((ConnectionContext) connection));
      Iterator<String> iter = ids.iterator();

      while (iter.hasNext())
      {
        body.addTypedElement("ids", (String)iter.next());
      }

      body.close();

      settings.put("connectionobject", connectionObject);
  
      // Cleared just before sending, so only rows returned by this request reach writeResult.
      rows.clear();
      req.send(new DeleteUndeleteRequest(body, true), settings, this);
    }

    // Batch results go through writeResultRows; every other case reports through writeResult.
    if (batch) writeResultRows(rows, serviceName);
    else writeResult(rows);
  }


  @Override
  public String getOperationName()
  {
    return null;
  }


  public void process(ConfigMap row) throws ApiException3
  {
    RsbItem item = ((ResultRow)row).getItem();
    rows.add(item);
  }

  
  private void writeResult(Vector rs) throws ApiException3
  {
    if (rs.size() > 0)
    {
      RsbItem item = (RsbItem)rs.get(0);
      // Only the first row is examined. On success, @affectedrows is set to 1 and the row's id is
      // copied into the table's ID column; on failure, it is set to 0. One row is pushed in either
      // case, and an empty vector pushes nothing.
      if (Strings.toBoolean(item.getValue("success"), false))
      {
        context.setValue("@affectedrows", "1");

        String idColName = SalesforceQueryBase.getIdFieldName(stripNames, connection, statement.getTable().getDisplayName());
        context.setValue(idColName, item.getValue("id"));

        context.pushRow();
      }
      else
      {
        context.setValue("@affectedrows", "0");
        context.pushRow();
      }
    }
  }
}
