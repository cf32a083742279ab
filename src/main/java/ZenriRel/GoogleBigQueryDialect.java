/*
 * Specializes GoogleBigQueryBase for one backend and reports the name GoogleBigQuery. It tests URL
 * acceptance against googlebigquery and its driver class name. After the base step in b(boolean)
 * it replaces the object in g, and it hides a fixed set of system columns. Before delegating to
 * the base query method it forces non-dirty execution with a default order of 2. Temp tables are
 * created by optionally dropping an earlier one, then issuing CREATE TABLE ... LIKE through a
 * NativeQuery select. t() supplies a fixed type table, extended with a UUID entry when the live
 * connection reports that type.
 */
package ZenriRel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleBigQueryDialect extends GoogleBigQueryBase {
	public GoogleBigQueryDialect (ProviderApi2 p) {
		super(p);
	}

	@Override
	public String p() {
		return "GoogleBigQuery";
	}

	@Override
	protected void b(boolean b) throws Exception {
		super.b(b);
		initConnectionFlags();
	}
	
	/**
	 * Determines whether connection parameters can be accepted.
	 * @param strConn	Connection URL to be tested.
	 * @return			True if the connection URL can be accepted, otherwise False.
	 */
	public static boolean acceptsUrl(String strConn) {
		return !Strings.L(strConn) && (Strings.p(strConn,"googlebigquery") || Strings.p(strConn,"cdata.jdbc.googlebigquery.GoogleBigQueryDriver"));
	}

	/**
	 * Assigns g the object returned by o() and sets its A and t fields to true. Other fields keep
	 * whatever o() gave them.
	 */
	private void initConnectionFlags() {
		g = o();
		g.A = true;
		g.t = true; 
	}
	
	/**
	 * The following system columns should always be excluded.
	 */
	@Override
	public ColumnFilter v()
	{
		// A new ExcludedColumnFilter is built on every call, with these names exactly as listed,
		// in upper case.
		String[] columnExcludes = {"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};
		ExcludedColumnFilter excludeFilter = new ExcludedColumnFilter();
		excludeFilter.a(columnExcludes);
		return excludeFilter;
	}

	@Override
	public IntRunBuffer a(Result result, SqlIdentifier sqlIdentifier,
			ExecutionOptions executionOptions) throws Exception {
		
		// Changes are made on the object copyOptions returns, which is what reaches super.a.
		// Example: order 0 becomes 2 and dirty becomes false, while order 1 stays 1.
		ExecutionOptions bqOpts = executionOptions.copyOptions();
		bqOpts.dirty = false;
		if (bqOpts.order == 0) {
			bqOpts.order = 2;
		}
		
		return super.a(result, sqlIdentifier, bqOpts);
	}

	@Override
	public SqlIdentifier a(SqlIdentifier selectedTable, SqlIdentifier destinationTable,
			boolean dropTempTables, ExecutionOptions options) throws Exception {
		// build the temp table identifier from the destination table's parts
		String name = i(destinationTable.getValue());
		// Parts are passed in the order name, alias, value, each run through i() first. a() on the
		// built identifier gives the string used in both SQL statements below.
		SqlIdentifier tempTableID = SqlIdentifier.builderWithParts(i(destinationTable.getName()), i(destinationTable.getAlias()), name).a();
		String safeTempTableName = a(tempTableID);
		
		// A failed drop is only logged through a(2, ...) with the temp name and the error text,
		// and the method carries on to create the table.
		if (dropTempTables) {
			String dropSQL = Strings.s("DROP TABLE IF EXISTS {0}", safeTempTableName);
			ParsedStatement ps = new ParsedStatement(dropSQL, null, QueryType.UNKNOWN);
			try {
				a(new RequestInfo(ps, 1), null, 0);
			} catch (Exception e) {
				a(2, "Unable to drop the temp table[{0}], error: {1}", new Object[] { safeTempTableName, Strings.a(e) });
			}
		}
		
		// This check runs after the optional drop, so a DROP may already have been sent when the
		// exception for a missing source or temp name is thrown.
		if (selectedTable == null || Strings.L(selectedTable.getValue()) 
    			|| tempTableID == null || Strings.L(tempTableID.getValue())) {
    		throw new Exception("Lack of the original table name or temp table name.");
    	}
    	
		// The CREATE statement is embedded as a string literal and issued as a SELECT. For source
		// T and temp name X it reads SELECT * FROM NativeQuery('CREATE TABLE X LIKE T'). Unlike
		// the drop, a failure here propagates to the caller.
		String selectTempTableSQL = "SELECT * FROM NativeQuery('CREATE TABLE " + safeTempTableName + " LIKE " + a(selectedTable) + "')";
		a(new RequestInfo(new ParsedStatement(selectTempTableSQL, null, QueryType.CREATE), 1), new ElementList(0), 0);
		return tempTableID;
	}
	
    @Override
    protected Vector t() throws SQLException {
    	// Records are added in the order listed, which is the order of the returned Vector. UUID
    	// can only be appended at the end, after the driver's type metadata is read.
    	Vector vector = new Vector();
        TypeInfoRecord tir = null;
        tir = new TypeInfoRecord();
        // Each f pattern carries one placeholder per name listed in g, e.g. VARCHAR({0}) with
        // length and DECIMAL({0},{1}) with precision, scale. Entries whose f has no placeholder
        // leave g null.
        tir.a = "VARCHAR";
        tir.c = Types.VARCHAR;
        tir.e = Integer.MAX_VALUE;
        tir.f = "VARCHAR({0})";
        tir.g = "length"; 
        tir.d = "VARCHAR";
        tir.h = false;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        tir = new TypeInfoRecord();
        tir.a = "CHAR";
        tir.c = Types.CHAR;
        tir.e = Integer.MAX_VALUE;
        tir.f = "CHAR({0})";
        tir.g = "length"; 
        tir.d = "CHAR";
        tir.h = false;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        tir.a = "BIT";
        tir.c = Types.BOOLEAN;
        tir.e = 1;
        tir.f = "BIT";
        tir.g = null;
        tir.d = "BIT";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        tir.a = "BINARY";
        tir.c = Types.BINARY;
        tir.e = Integer.MAX_VALUE;
        tir.f = "BINARY({0})";
        tir.g = "length"; 
        tir.d = "BINARY";
        tir.h = false;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        tir = new TypeInfoRecord();
        tir.a = "VARBINARY";
        tir.c = Types.VARBINARY;
        tir.e = Integer.MAX_VALUE;
        tir.f = "VARBINARY({0})";
        tir.g = "length"; 
        tir.d = "VARBINARY";
        tir.h = false;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
                
        tir = new TypeInfoRecord();
        tir.a = "BIGINT";
        tir.c = Types.BIGINT; 
        tir.e = 19;
        tir.f = "BIGINT";
        tir.g = null;
        tir.d = "BIGINT";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);

        tir = new TypeInfoRecord();
        tir.a = "INTEGER";
        tir.c = Types.INTEGER;
        tir.e = 10;
        tir.f = "INTEGER";
        tir.g = null; 
        tir.d = "INTEGER";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);

        tir = new TypeInfoRecord();
        tir.a = "SMALLINT";
        tir.c = Types.SMALLINT;
        tir.e = 5;
        tir.f = "SMALLINT";
        tir.g = null;  
        tir.d = "SMALLINT";
        tir.h = true;
        tir.i = true;
        tir.l = null;  
        tir.m = null; 
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        tir.a = "FLOAT";
        tir.c = Types.FLOAT;
        tir.e = 24;
        tir.f = "FLOAT";
        tir.g = null; 
        tir.d = "FLOAT";
        tir.h = true;
        tir.i = true;
        tir.l = null; 
        tir.m = null; 
        vector.add(tir);

        tir = new TypeInfoRecord();
        tir.a = "DOUBLE";
        tir.c = Types.DOUBLE;
        tir.e = 53;
        tir.f = "DOUBLE";
        tir.g = null; 
        tir.d = "DOUBLE";
        tir.h = true;
        tir.i = true;
        tir.l = null; 
        tir.m = null; 
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        // DECIMAL is the only entry that sets j and k, and the only one whose l and m are not
        // null.
        tir.a = "DECIMAL";
        tir.c = Types.DECIMAL;
        tir.e = 38;
        tir.f = "DECIMAL({0},{1})";
        tir.g = "precision, scale";
        tir.d = "DECIMAL";
        tir.h = true;
        tir.i = true;
        tir.j = "38";
        tir.k = "0";
        tir.l = "9";
        tir.m = "0";
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        tir.a = "DATE";
        tir.c = Types.DATE;
        tir.e = 3;
        tir.f = "DATE";
        tir.g = null;
        tir.d = "DATE";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        tir = new TypeInfoRecord();
        tir.a = "TIME";
        tir.c = Types.TIME;
        tir.e = 5;
        tir.f = "TIME";
        tir.g = null;
        tir.d = "TIME";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        
        tir = new TypeInfoRecord();
        // TIMESTAMP is the only fixed entry that sets b, putting Types.TIMESTAMP there while c
        // takes a literal value, and its d is TIMESTAMP_TZ. DATETIME below carries Types.TIMESTAMP
        // in c, with d TIMESTAMP.
        tir.a = "TIMESTAMP";
        tir.c = 132184;
        tir.b = Types.TIMESTAMP;
        tir.e = 8;
        tir.f = "TIMESTAMP";
        tir.g = null;
        tir.d = "TIMESTAMP_TZ";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
        tir = new TypeInfoRecord();
        tir.a = "DATETIME";
        tir.c = Types.TIMESTAMP;
        tir.e = 8;
        tir.f = "DATETIME";
        tir.g = null;
        tir.d = "TIMESTAMP";
        tir.h = true;
        tir.i = true;
        tir.l = null;
        tir.m = null;
        vector.add(tir);
               
        ResultSet rs = null;
		// If reading the type metadata throws, the fixed list is returned as it stands, without
		// the UUID check.
		try {
			rs = A.getMetaData().getTypeInfo();
		} catch (Exception e) {
			return vector;
		}
        List converedTypeNames = new ArrayList();
        if (rs != null) {
        	while (rs.next()) {
            	// Names are upper-cased, so a driver reporting uuid or Uuid still matches the
            	// contains check below.
            	converedTypeNames.add(rs.getString("TYPE_NAME").toUpperCase());
            }
        }
        // UUID is the only entry added conditionally and the only one whose i is false.
        if (converedTypeNames.contains("UUID")) {
            tir = new TypeInfoRecord();
            tir.a = "UUID";
            tir.c = 66647;
            tir.e = 16;
            tir.f = "UUID";
            tir.g = null;
            tir.d = "UUID";
            tir.h = false;
            tir.i = false;
            tir.l = null;
            tir.m = null;
            vector.add(tir);
        }
        
        return vector;
    }
}
