/*
 * Builds an information-schema style list of stored-procedure parameters across every schema of
 * the catalog. For each schema, createCursor collects procedure names: either just the table
 * filter, or all procedures the schema's metadata reports. It then asks the metadata for each
 * procedure's parameters and turns each one into a row through toColumnRow. The rows are returned
 * as an in-memory list result with this table's columns.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ProcedureColumnsResult extends InformationSchemaTable{
  public ProcedureColumnsResult(SchemaConnection source, ColumnSpec[] specs) {
    super(source, specs);
  }
  @Override
  public QueryResult createCursor() throws Exception {
    List rows = new ArrayList();
    Iterator schemaIterator = this.getCatalog().schemas.iterator();

    while (schemaIterator.hasNext()) {
      SchemaEntry schema = (SchemaEntry) schemaIterator.next();
      ArrayList procedureNames = new ArrayList();
      ProcedureInfo[] procedures;
      // With a filter set, the same name is looked up in every schema without checking that it
      // exists there.
      if (tableFilter != null) {
        procedureNames.add(tableFilter);
      } else {
        procedures = new ProcedureInfo[0];

        try {
          // A metadata failure is logged and leaves the procedure list empty, so one failing
          // schema does not stop the others.
          procedures = schema.metadata.getProcedures(null, (String) null);
        } catch (Exception error) {
          if (logger != null) {
            logger.log(0, logSource, StringUtils.getMessage(error));
          }
        }

        ProcedureInfo[] procedureList = procedures;
        int procedureCount = procedures.length;

        for (int index = 0; index < procedureCount; ++index) {
          ProcedureInfo procedure = procedureList[index];
          procedureNames.add(procedure.getName());
        }
      }

      Iterator nameIterator = procedureNames.iterator();

      while (nameIterator.hasNext()) {
        String name = (String) nameIterator.next();
        ColumnMetadata[] parameters = new ColumnMetadata[0];

        try {
          // Likewise, a failing parameter lookup is logged and yields no rows for that procedure.
          parameters = schema.metadata.getProcedureColumns(null, null, name);
        } catch (Exception error) {
          if (logger != null) {
            logger.log(0, logSource, StringUtils.getMessage(error));
          }
        }

        ColumnMetadata[] parameterList = parameters;
        int parameterCount = parameters.length;

        for (int index = 0; index < parameterCount; ++index) {
          ColumnMetadata parameter = parameterList[index];
          rows.add(this.toColumnRow(schema, parameter));
        }
      }
    }

    return new ListResult(this.connection, rows, this.columns);
  }
  private ConfigMap toColumnRow(SchemaEntry schema, ColumnMetadata parameter) throws ParseException {
    ConfigMap row = RsbItemFactory.createDefault();
    row.put("SPECIFIC_CATALOG", "def");
    row.put("SPECIFIC_SCHEMA", schema.name);
    row.put("SPECIFIC_NAME", parameter.getProcedureName());
    row.put("ORDINAL_POSITION", parameter.getOrdinal() +"");
    // Modes 1, 4 and 2 map to IN, OUT and INOUT; any other mode leaves PARAMETER_MODE unset.
    if (1 == parameter.getMode()) {
      row.put("PARAMETER_MODE", "IN");
    } else if (4 == parameter.getMode()) {
      row.put("PARAMETER_MODE", "OUT");
    } else if (2 == parameter.getMode()) {
      row.put("PARAMETER_MODE", "INOUT");
    }
    row.put("PARAMETER_NAME", parameter.getName());
    row.put("DATA_TYPE", parameter.getTypeName());
    // Type code 12 gets character fields, with the octet length at three bytes per character, so a
    // length of 100 gives 300. Other types get precision and scale instead.
    if (parameter.getSqlType() == 12) {
      row.put("CHARACTER_MAXIMUM_LENGTH", parameter.getLength() +"");
      row.put("CHARACTER_OCTET_LENGTH", parameter.getLength() * 3 +"");
      row.put("CHARACTER_SET_NAME", "utf8");
      row.put("COLLATION_NAME", "utf8");
    } else {
      row.put("NUMERIC_PRECISION", parameter.getPrecision() +"");
      row.put("NUMERIC_SCALE", parameter.getScale() +"");
    }

    row.put("DTD_IDENTIFIER", TypeFormatter.format(parameter.getSqlType(), parameter.getLength(), parameter.getPrecision(), parameter.getScale(), true));
    row.put("ROUTINE_TYPE", "PROCEDURE");
    return row;
  }
}
