/*
 * Runs a single-row UPDATE against the remote object named by the statement's table. execute first
 * tries the path for the detected bulk mode: a flag check for API v2, a bulk operation for v1, or
 * otherwise a batch. When none of these reports done, it builds a SOAP update from the SET
 * assignments and the Id found in the WHERE clause, then sends it. Response rows reach process,
 * which appends them to rows. Afterwards either every batch row is written out, or the first row's
 * outcome is reported as one affected-rows result.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SalesforceUpdateRow extends BulkDmlCommand implements ActionHandler, ExecuteOptions
{

	@Override
	public void execute(ApiRequest request)
		throws ApiException3
	{
		initialize(request);
		String tableName = query.getStatement().getTableName();
		// The object's internal name is stored in settings before any path runs, so each path can
		// use it.
		settings.put("objectname", getObjectInternalName(stripNames, connection, tableName));

		boolean bulkDone = false;
		boolean batchDone = false;
		String operation = "salesforceUpdateRow";
		
		BulkApiMode bulkMode = BulkQueryExecutor3.detectBulkSupport(((BindOptions)(connection)), query);
		
		if(bulkMode == BulkApiMode.BULK_API_V2)
		{
			bulkDone = checkAndClearFlag();
		} else if (bulkMode == BulkApiMode.BULK_API_V1) 
		{
			bulkDone = executeBulkOperation((ExecuteOptions) this);
		}else {
			batchDone = executeBatch(operation, this);
		}
		
		// The single-row path runs when the v2 flag is false, when the v1 bulk call returns false,
		// or when the batch is not done.
		if(!bulkDone && !batchDone)
		{
			ConfigMap config = request.getConfigMap();
			SalesforceSessionLogin.login(request, config);
			config.put("query:table", tableName);
			config.put("connectionobject", connection.getProperty("connectionobject"));
			DescribeResult describe = ConfigParser.describe(request, tableName);
			ValueFormatter formatter = new ValueFormatter(((BindOptions)(connection)));
			Hashtable hashtable = new Hashtable();
			
			for(Iterator iterator = query.getUpdate().getAssignments().getColumns().iterator(); iterator.hasNext();)
			{
				FieldExpression assignment = (FieldExpression)iterator.next();
				
				// validateColumn runs first; an exception from getField is then ignored and the
				// column is skipped.
				validateColumn(tableName, describe, assignment.getName());
				FieldMetadata field = null;
				try
				{
					field = describe.getField(assignment.getName());
				}
				catch(ApiException3 ex)
				{
					
				}
				if(field == null)
				{
					continue;
				}
				String value;
				value = formatter.formatValue(field, assignment.getValue().getText());
				
				String columnName = formatFieldValue(stripNames, field, assignment.getName());
				
				// A pseudo-column whose name is in the auto-response trigger list goes into
				// settings instead of the record fields.
				if(Strings.toBoolean(field.resolve("IsPseudoColumn"), false) && Strings.contains(SalesforceOperation.autoResponseTriggers, assignment.getName(), true))
				{
					settings.put(assignment.getName(), value);
					continue;
				}
				// A blank value is left out entirely for a field of length 16; any other field is
				// sent as an empty string.
				if(Strings.isEmpty(value))
				{
					if(field.getLength() == 16)
					{
						continue;
					}
					hashtable.put(columnName, "");
				} else
				{
					hashtable.put(columnName, value);
				}
			}

			// The record Id is the value compared against the object's id field in the WHERE
			// clause.
			String idValue = ConfigParser.extractValue((AbstractElement)query.getWhere(), SalesforceQueryBase.findIdFieldName(stripNames, describe));
			SoapEnvelopeBuilder.BodyBuilder body = AbstractDmlRow.newBody("update", AbstractDmlRow.buildBody(((BindOptions)(connection))));
			AbstractDmlRow.addSObjectType(body, getObjectInternalName(stripNames, connection, tableName));
			body.addTypedElement("ns:Id", idValue);
			writeRecordFields(body, hashtable);
			body.close();
			body.close();
			settings.put("connectionobject", connectionObject);
			// Passing this as the callback makes each response row arrive in process and be
			// collected into rows.
			request.send(new UpdateRequest(body, true), settings, this);
		}
		// Batch rows are all written out; on every other path only the first collected row is
		// reported.
		if(batchDone)
		{
			writeResultRows(rows, operation);
		} else
		{
			reportResult(rows);
		}
	}

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public void process(ConfigMap result)
		throws ApiException3
	{
		RsbItem rsbitem = ((ResultRow)result).getItem();
		rows.add(rsbitem);
	}

	private void reportResult(Vector vector)
		throws ApiException3
	{
		// An empty row list produces no output row. On success, the first row yields affected rows
		// 1 and its id under the id field name; otherwise it yields 0.
		if(vector.size() > 0)
		{
			RsbItem rsbitem = (RsbItem)vector.get(0);
			if(Strings.toBoolean(rsbitem.getValue("success"), false))
			{
				context.setValue("@affectedrows", "1");
				String idField = SalesforceQueryBase.getIdFieldName(stripNames, connection, query.getStatement().getTableName());
				context.setValue(idField, rsbitem.getValue("id"));
				context.pushRow();
			} else
			{
				context.setValue("@affectedrows", "0");
				context.pushRow();
			}
		}
	}

}
