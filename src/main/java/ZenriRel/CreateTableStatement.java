/*
 * Runs CREATE TABLE either through the session or, when GenerateSchemaFiles is OnCreate, through
 * the CreateUserTable.rsb procedure. initialize must run first, since it sets generateOnCreate.
 * The procedure path puts each column definition into a temp table as a row, passes the table's
 * name and target to the procedure, and invalidates the cached table when the procedure reports
 * affected tables. Either path may then reset the schema cache.
 */
package ZenriRel;

import java.util.List;

class CreateTableStatement extends Statement3
{
	private ProcedureLookup loader;

	private boolean generateOnCreate = false;

    @Override
    public Result execute() throws Exception
    {
    	RequestInfo resolver = new RequestInfo(connection, parameters, null, null);

    	Result rs;

    	if (generateOnCreate)
    	{
    		rs = createUserTable();
    	}
    	else
    	{
    		parsed = prepare(getSession(), resolver);
    		rs = getSession().execute(parsed, options, flags);
    	}

        // A failed cache reset is only logged, so the CREATE result is still returned.
        if (bindOptions.getBoolean(ConnectionProperty.ResetSchemaCacheOnDDL, false))
        {
            try
            {
                resetCache();
            }
            catch (Exception em)
            {
                bindOptions.log(3, LogCategory.D, "Resetting cache in CREATE TABLE statement is failed. Error: " + Strings.getMessage(em));
            }
        }

        return rs;
    }

    @Override
    public void initialize() throws Exception
    {
        super.initialize();

        if (logEnabled)
        {
            log(1, "CREATE");
        }
        
		String genMode = bindOptions.getValue("GenerateSchemaFiles");

		boolean ignoreGenSchemaFiles = bindOptions.getBooleanValue("_ignore_generateschemafiles", false);

		// Compared ignoring case, so "oncreate" also qualifies; _ignore_generateschemafiles set to
		// true turns it off.
		generateOnCreate = Strings.equalsIgnoreCase("OnCreate", genMode) && !ignoreGenSchemaFiles;

		if (generateOnCreate && logEnabled)
        {
            bindOptions.trace(2048, "CREATE SCHEMA");
        }

    }

	private Result createUserTable() throws Exception
	{
		TableDefinition def = connection.getDefinition();

		CloneableList columns = def.getColumns();

	    ProcedureLookup loader = getResourceLoader();

	    ProcedureSchema schema = loader.getSchema("CreateUserTable.rsb");

	    // Without the schema nothing is created, but an empty result is still returned.
	    if (schema != null)
    	{
	    	ProcedureFrame rs = new ProcedureFrame();
			ApiRequest request = loader.createRequest(null, rs);

			RsbItem rsb = ((ApiRequestContext)request).getExecutionContext().getRequest();

			SqlIdentifier target = def.getTarget();

			// The target's name is used as the catalog, its alias as the schema and its value as
			// the table name.
			rsb.putValue("CreateNotExist", def.getCreateNotExist() + "");

			// fall back to the connection's catalog and schema
			if (Strings.isEmpty(target.getName()))
			{
				rsb.putValue("CatalogName", bindOptions.getCatalog());
			}
			else
			{
				rsb.putValue("CatalogName", target.getName());
			}


			if (Strings.isEmpty(target.getAlias()))
			{
				rsb.putValue("SchemaName", bindOptions.getSchema());
			}
			else
			{
				rsb.putValue("SchemaName", target.getAlias());
			}

			rsb.putValue("TableName", target.getValue());

			String tempName = "CreateUserTable#TEMP";

			TempTable temp = bindOptions.getTempTable();

			temp.createTable(tempName, new ColumnDef[]{
				new ColumnDef("ColumnName", 12, 255),
				new ColumnDef("ColumnDataType", 12, 64),
				new ColumnDef("ColumnSize", 12, 32),
				new ColumnDef("ColumnScale", 12, 32),
				new ColumnDef("ColumnIsKey", 12, 8),
				new ColumnDef("ColumnIsNull", 12, 8),
				new ColumnDef("ColumnDefault", 12, 255),
				new ColumnDef("ColumnAutoIncrement", 12, 8)
			});

			// Each column definition becomes one row; key and nullable are turned into text, and a
			// null scale becomes an empty string.
			for (int i = 0; i < columns.size(); ++ i)
			{
				ColumnSpec column = (ColumnSpec) columns.get(i);

				PropertyMap row = RsbItemFactory.createDefault();

				row.put("ColumnName", column.name);
				row.put("ColumnDataType", column.dataType);
				row.put("ColumnSize", column.size);
				row.put("ColumnScale", column.scale == null ? "" : column.scale);
				row.put("ColumnIsKey", column.key + "");
				row.put("ColumnIsNull", column.nullable + "");
				row.put("ColumnDefault", column.defaultValue);
				row.put("ColumnAutoIncrement", column.autoIncrement);

				temp.insertRow(tempName, row);
			}

			rsb.putValue("UserTableTempTable", tempName);

			rsb.putValue("location", bindOptions.getLocation());

			loader.execute(request, schema);

			int affectedTables = 0;

			List l = rs.getResults();

			if (l.size() > 0)
			{
				// AffectedTables is read from the first result row only, with 0 as the default.
				affectedTables = Strings.toInt(((PropertyMap)l.get(0)).get("AffectedTables"), 0);
			}

			if (affectedTables > 0) // the cached table is outdated
			{
				bindOptions.invalidateTable(target.getName(), target.getAlias(), target.getValue());
			}

    	}

		// empty rs always
		return new ResultSetBuilder(bindOptions, null).fetchRows(0).getResultSet();
	}

	private ProcedureLookup getResourceLoader() throws Exception
	{
		// Created on first use and reused after that.
		if (loader == null)
			loader = new ProcedureLookup(configLookup, getSession());
		return loader;
	}


}
