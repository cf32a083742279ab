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
		prepare(request);
		String tableName = command.getStatement().getTableName();
		configLookup.put("objectname", getObjectName(dialect, options, tableName));

		boolean bulkDone = false;
		boolean batchDone = false;
		String operation = "salesforceUpdateRow";
		
		BulkApiMode bulkMode = BulkQueryExecutor3.detectBulkSupport(((BindOptions)(options)), command);
		
		if(bulkMode == BulkApiMode.BULK_API_V2)
		{
			bulkDone = runBulkApiV2();
		} else if (bulkMode == BulkApiMode.BULK_API_V1) 
		{
			bulkDone = executeBulkOperation((ExecuteOptions) this);
		}else {
			batchDone = executeBatch(operation, this);
		}
		
		if(!bulkDone && !batchDone)
		{
			ConfigMap config = request.getConfigMap();
			SalesforceSessionLogin.login(request, config);
			config.put("query:table", tableName);
			config.put("connectionobject", options.get("connectionobject"));
			DescribeResult describe = ConfigParser.describe(request, tableName);
			ValueFormatter formatter = new ValueFormatter(((BindOptions)(options)));
			Hashtable hashtable = new Hashtable();
			
			for(Iterator iterator = command.getStatement().getAssignments().iterator(); iterator.hasNext();)
			{
				FieldExpression assignment = (FieldExpression)iterator.next();
				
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
				
				String columnName = getColumnName(dialect, field, assignment.getName());
				
				if(Strings.toBoolean(field.resolve("IsPseudoColumn"), false) && Strings.contains(SalesforceColumns.PSEUDO_COLUMNS, assignment.getName(), true))
				{
					configLookup.put(assignment.getName(), value);
					continue;
				}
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

			String idValue = ConfigParser.extractValue((AbstractElement)command.getStatement().getWhere(), SalesforceQueryBase.findIdFieldName(dialect, describe));
			SoapEnvelopeBuilder.BodyBuilder body = AbstractDmlRow.newBody("update", AbstractDmlRow.buildBody(((BindOptions)(options))));
			AbstractDmlRow.addSObjectType(body, getObjectName(dialect, options, tableName));
			body.addTypedElement("ns:Id", idValue);
			writeRecordFields(body, hashtable);
			body.close();
			body.close();
			configLookup.put("connectionobject", connectionObject);
			request.send(new UpdateRequest(body, true), configLookup, this);
		}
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
		if(vector.size() > 0)
		{
			RsbItem rsbitem = (RsbItem)vector.get(0);
			if(Strings.toBoolean(rsbitem.getValue("success"), false))
			{
				writer.setValue("@affectedrows", "1");
				writer.writeRow();
				String idField = SalesforceQueryBase.getIdFieldName(naming, options, command.getStatement().getTableName());
				writer.setValue(idField, rsbitem.getValue("id"));
				writer.writeRow();
			} else
			{
				writer.setValue("@affectedrows", "0");
				writer.writeRow();
			}
		}
	}

}
