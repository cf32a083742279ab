package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the procedures of every schema as rows for a routines catalog table.
 */
final class ProceduresTable extends InformationSchemaTable
{
    private final ProcedureSqlBuilder sqlBuilder = new ProcedureSqlBuilder();
    
    /**
     * CTOR.
     * 
     * @param session The catalog session.
     * @param columnBase The column definitions of the table.
     */
    public ProceduresTable(final SchemaConnection session, final FieldMetadataExt[] columnBase)
        throws Exception
    {
        super(session, columnBase);
    }
    
    
    /**
     * Performs result generation for this custom catalog table.
     * 
     * @return An open cursor that provides the table information.
     * 
     * @throws Exception Thrown on error.
     */
    @Override
    public Result createCursor()
        throws Exception
    {
        // A failed procedure lookup is logged and that schema contributes no rows. A failed column
        // lookup is logged and the procedure is still listed, with no parameters.
        List<ConfigMap> results = new ArrayList<ConfigMap>();
        // Loop the databases of the catalog
        for (SchemaEntry dbInfo : getCatalog().schemas)
        {
            // Get the procedures of this database.
            ProcedureInfo[] prList = new ProcedureInfo[0];
            try
            {
                prList = dbInfo.metadata.getProcedures((String) null, (String) null);
            }
            catch(final Exception e)
            {
                if (logger != null) logger.log(0, logSource, Strings.getMessage(e));
            }
            // Get any parameters that may exist for each procedure.
            for (ProcedureInfo prInfo : prList)
            {
                ColumnMetadata[] cols = new ColumnMetadata[0];
                try
                {
                    cols = dbInfo.metadata.getProcedureColumns(null, null, prInfo.getName());
                }
                catch(final Exception ex)
                {
                    if (logger != null) logger.log(0, logSource, Strings.getMessage(ex));
                }
                // sqlBuilder is shared across procedures. Its name and parameters must be set just
                // before each row is built, or the row picks up the previous procedure's list.
                sqlBuilder.setName(prInfo.getName());
                sqlBuilder.setParameters(cols);
                results.add(buildRoutineRow(dbInfo, prInfo, sqlBuilder));
            }
        }
        // Get the results made.
        return new ListResult(this.connection, results, columns);
    }
    
    
    /**
     * Creates a result row for the routines metadata result.
     * 
     * @param dbInfo The database information.
     * @param prInfo The procedure information.
     * @param sqlBuilder The object that builds the parameter list for this routine.
     * 
     * @return The row of information.
     * 
     * @throws ApiException3 Thrown on missing information.
     */
    private ConfigMap buildRoutineRow(final SchemaEntry dbInfo, final ProcedureInfo prInfo, final ProcedureSqlBuilder sqlBuilder)
        throws ApiException3
    {
        // Add metadata.
        ConfigMap row = RsbItemFactory.createDefault();
        row.set("db", dbInfo.name);
        row.set("name", prInfo.getName());
        row.set("type", "PROCEDURE");
        row.set("specific_name", prInfo.getName());
        row.set("language", "SQL");
        row.set("sql_data_access", "READS_SQL_DATA");
        row.set("is_deterministic", "NO");
        row.set("security_type", "DEFINER");
        row.set("param_list", sqlBuilder.buildParameterList());
        row.set("body", "BEGIN \r\n END");
        row.set("definer", "admin@localhost");
        row.set("created", timestamp.format("yyyy-MM-dd HH:mm:ss"));
        row.set("modified", timestamp.format("yyyy-MM-dd HH:mm:ss"));
        row.set("returns", "");
        row.set("body_utf8", "BEGIN \r\n END");
        row.set("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.set("comment", prInfo.getDescription());
        row.set("character_set_client", "utf8");
        row.set("collation_connection", "utf8_general_ci");
        row.set("database_collation", "utf8_general_ci");
        
        return row;
    }
}
