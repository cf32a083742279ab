/*
 * Serves a single delimited text file as a table when no delegate connection is given, and
 * forwards most metadata and transaction calls to the delegate when one is. ping resolves the file
 * name and delimiter from the connection properties and must run before any file access.
 * executeStatement stores the cursor that executeQuery later takes its parsed query from. CREATE
 * TABLE writes a header row, INSERT appends one record, SELECT flushes pending writes and parses
 * the whole file, and DELETE closes the writer and removes the file. Writes go through one lazily
 * opened buffered writer guarded by a lock shared by all instances.
 */
package ZenriRel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CsvConnection implements MetadataConnection2 {

    /**
     * Wrapped connection; when null, metadata, transaction and statement calls fall back to the
     * file-based behaviour below.
     */
    private MetadataConnection2 delegate;
    /**
     * Static, so flushing, writing and deleting are serialized across every CsvConnection in the
     * process, not just within one.
     */
    private static Object LOCK = new Object();

    /**
     * Cursor stored by executeStatement when there is no delegate; once set, executeQuery takes
     * its query from this cursor instead of the one passed in, and INSERT only writes while it is
     * non-null.
     */
    private Statement2 currentCursor;
    private Hashtable<String, TableInfo> tables = new Hashtable<String, TableInfo>();
    /**
     * Opened on first write by openWriter and reset to null by closeWriter; it is buffered, so
     * rows are not on disk until readRows flushes or the writer is closed.
     */
    private BufferedWriter writer = null;
    private String fileName;
    /**
     * Set only by ping and null until then, so listColumns and readRows need ping to have run
     * first.
     */
    private String delimiter;
    /**
     * Whether openWriter puts the byte order mark at the start of a newly created file; ping
     * defaults it to true.
     */
    private boolean outputBom;
    /**
     * Supplies the logger and named settings; getLogger, getProperty, ping and statement creation
     * all require setProperties to have been called first.
     */
    private ConnectionContext properties;

    /**
     * 
     * @param delegate The MetadataConnection2 to delegate to.
     * 
     */
    public CsvConnection(MetadataConnection2 delegate) {
        this.delegate = delegate;
    }
    
    
    public void setProperties(ConnectionContext properties){
    	this.properties = properties;
    }
    
    /**
     * ping only reads a file name from the properties when this has left it blank.
     */
    public void setFileName(String fileName){
    	this.fileName = fileName;
    }

    @Override
    public Logger getLogger() {
        return properties.getLogger();
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }
    
    
    @Override
    public boolean isOpen() throws Exception {

        // Without a delegate the connection reports itself open regardless of the file's state.
        return delegate != null ? delegate.isOpen() : true;

    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (delegate != null) {
            delegate.setAutoCommit(autoCommit);
        }

    }

    @Override
    public void commit() throws Exception {
        if (delegate != null) {
            delegate.commit();
        }

    }

    @Override
    public void rollback() throws Exception {
        if (delegate != null) {
            delegate.rollback();
        }

    }

    @Override
    public void reset() throws Exception {
        if (delegate != null) {
            delegate.reset();
        }

    }

    @Override
    public void setQueryTimeout(int timeout) throws Exception {
        if (delegate != null) {
            delegate.setQueryTimeout(timeout);
        }

    }

    /**
     * No warnings are kept here, and the call is not forwarded to the delegate.
     */
    @Override
    public void clearWarnings() throws Exception {

    }

    @Override
    public CatalogInfo[] listCatalogs() throws Exception {
        return delegate != null ? delegate.listCatalogs() : new CatalogInfo[0];
    }

    @Override
    public SchemaInfo[] listSchemas(String pattern) throws Exception {
        return delegate != null ? delegate.listSchemas(pattern) : new SchemaInfo[0];
    }

    @Override
    public TableInfo[] listTables(String catalog, String schema, String table, String[] types) throws Exception {
        return delegate != null ? delegate.listTables(catalog, schema, table, types) : new TableInfo[0];
    }

    @Override
    public ColumnDef[] listColumns(String parPlan, String parCatalog, String parSchema, String parTable) throws Exception {
        
    	// With a delegate its column list is used as is; otherwise the columns come from the
    	// file's first line only.
    	if(this.delegate != null)
    		return this.delegate.listColumns(parPlan, parCatalog, parSchema, parTable);
    	else{
    		 InputStream fileInputStream = PathUtils.openInput(StreamContext.DEFAULT,this.fileName, 2);
    	        
    	        // The marker must be consumed before decoding, or its bytes would become part of
    	        // the first column name.
    	        skipBom(fileInputStream);       	
    	        	
    	        BufferedReader bReader   =   new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
    	        
    	        String firstLine = null;
    	        
    	        ColumnDef[] metadata = null;
    	        
    	        
    	        try {
    	            
    	        	firstLine = bReader.readLine();
    	        	        	            
    	            // Example: a header of id;name with delimiter ; gives two VARCHAR columns
    	            // named id and name at positions 0 and 1; no data rows are read.
    	            String[] columnNames = Strings.splitLine(firstLine, this.delimiter);
    	            
    	            metadata = new ColumnDef[columnNames.length];
    	            
    	            for (int i = 0; i < columnNames.length; i++) {
    	            	metadata[i] = new ColumnDef(i,null,null,null,null,columnNames[i], columnNames[i], Types.VARCHAR, Types.VARCHAR, 255, 0, 0, false, false, false, false, false, false, false, null, null, null);
					}
    	            
    	        } finally {
    	            // Close errors are swallowed so they cannot replace an exception thrown by the
    	            // read.
    	            try {
    	                bReader.close();
    	            } catch (Exception e) {
    	            }
    	        }
    	        
    	        return metadata;
    	    	
    	    }
    }

    private static final byte[] UTF8_BOM = {-17, -69, -65};

    /**
     * Reads three bytes and, unless every one matches UTF8_BOM, rewinds to the mark so those bytes
     * are read again as data; on a full match the stream is left just past them. The stream must
     * support mark and reset.
     */
    private static void skipBom(InputStream is) throws IOException {
        // Skip a leading UTF-8 byte order mark, if present.
        is.mark(UTF8_BOM.length);
        byte bom[] = new byte[UTF8_BOM.length];
        is.read(bom);
        for (int i = 0; i < UTF8_BOM.length; i++)
            if (bom[i] != UTF8_BOM[i]) {
                is.reset();
                return;
            }
    }

    @Override
    public FunctionInfo[] listFunctions(String parCatalog, String parSchema, String parProcedure) throws Exception {
        return delegate != null ? delegate.listFunctions(parCatalog, parSchema, parProcedure) : new FunctionInfo[0];
    }

    @Override
    public ProcedureInfo[] listProcedures(String parCatalog, String parSchema, String parProcedure, int parColType) throws Exception {
        return delegate != null ? delegate.listProcedures(parCatalog, parSchema, parProcedure, parColType)
                : new ProcedureInfo[0];
    }

    @Override
    public PrimaryKeyInfo[] listPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return delegate != null ? delegate.listPrimaryKeys(catalog, schema, table) : new PrimaryKeyInfo[0];
    }

    @Override
    public ForeignKeyInfo[] listForeignKeys(String parCatalog, String parSchema, String parTable) throws Exception {
        return delegate != null ? delegate.listForeignKeys(parCatalog, parSchema, parTable) : new ForeignKeyInfo[0];
    }

    @Override
    public IndexInfo[] listIndexes(String parCatalog, String parSchema, String parTable) throws Exception {
        return delegate != null ? delegate.listIndexes(parCatalog, parSchema, parTable) : new IndexInfo[0];
    }

    @Override
    public ForeignKeyInfo[] listExportedKeys(String parCatalog, String parSchema, String parTable) throws Exception {
        return delegate != null ? delegate.listExportedKeys(parCatalog, parSchema, parTable) : new ForeignKeyInfo[0];
    }

    @Override
    public IndexInfo[] listImportedKeys(String parCatalog, String parSchema, String parTable) throws Exception {
        return delegate != null ? delegate.listImportedKeys(parCatalog, parSchema, parTable) : new IndexInfo[0];
    }

    @Override
    public Statement2 prepareStatement(RequestInfo request) throws Exception {
        Statement2 stmt = null;

        if (delegate != null) {
            stmt = delegate.prepareStatement(request);
        }

        // Covers both the no-delegate case and a delegate that returned null: a CacheAware
        // statement built from the properties and request is used.
        if (stmt == null) {
            stmt = new CacheAware(this.properties, request);
        }

        return stmt;
    }

    @Override
    public ExecutionResult executeStatement(Statement2 cursor) throws Exception {
        if (delegate != null) {
            return delegate.executeStatement(cursor);
        }

        // Remembered for executeQuery, which does the file work; the null return means no result
        // is produced here.
        this.currentCursor = cursor;
        return null;
    }

    @Override
    public Result executeQuery(Statement2 cursor, ElementList params, int count) throws Exception {
    	
    	RequestInfo query = cursor.getRequest();
        
        // Once executeStatement has stored a cursor, its request takes precedence over the one
        // passed in.
        SelectQuery api = currentCursor == null ? query.getQuery()
                : currentCursor.getRequest().getQuery();
        
        /*
         * 
         * CREATE NEW TABLE
         */
        if (api.getCreateTable() != null) {
            // With IF NOT EXISTS and an existing file this does nothing; without it an existing
            // file is an error.
            checkTableExists(api.getCreateTable());

        }

        /**
         * insert into table
         * 
         */
        else if (api.getInsert() != null) {
            // Writes only after executeStatement has stored a cursor with no delegate; the
            // returned row count is discarded.
            if (currentCursor != null) {
                insertRows(params);
            }
           
        }

        /**
         * select (AND NOT metadata query)
         * 
         */
        else if (api.getSelect() != null && !Strings.namesEqual(api.getSelect().getTableName(), "sys_sqlinfo")) {
            return this.readRows();
        }

        else if (api.getDelete() != null) {
            // The writer is closed first so no buffered data is written after the file is gone;
            // the next write then reopens the file as a new one.
            this.closeWriter();
            this.deleteFile(fileName);
        }

        // CREATE, INSERT, DELETE, metadata queries and unrecognised statements all end here and
        // return the same ResultSetBuilder result.
        return new ResultSetBuilder(this.properties, null).fetchRows(1).getResultSet();

    }


    @Override
    public void beginTransaction() throws Exception {

    }

    @Override
    public void ping() throws Exception {
        // File name precedence: a name from setFileName, then the filename property, then
        // _connection.
        if (Strings.isBlank(fileName)) {
            fileName = this.properties.get("filename");
        }

        if (Strings.isBlank(fileName)) {
            fileName = this.properties.get("_connection");
        }

        outputBom = this.properties.getBoolean("OutputBom", true);

        // Get the delimiter parameter and default to comma.
        String delimiter = this.properties.get("delimiter");
        if (Strings.isBlank(delimiter)) {
            delimiter = ",";
        }

        // Interpret the words tab, semicolon, and comma as the corresponding
        // delimiter text characters.
        if (delimiter.equalsIgnoreCase("tab")) {
            delimiter = "\t";
        }

        if (delimiter.equalsIgnoreCase("semicolon")) {
            delimiter = ";";
        }

        if (delimiter.equalsIgnoreCase("comma")) {
            delimiter = ",";
        }

        this.delimiter = delimiter;
    }

    @Override
    public void closeConnection() throws Exception {
       
    	// Only the writer is closed; the delegate, if any, is left open.
    	this.closeWriter();


    }

    @Override
    public MetadataConnection2 duplicate() throws Exception {
        // Returns the wrapped connection itself rather than a new CsvConnection; without a
        // delegate the result is null.
        return delegate;
    }

    @Override
    public void closeStatement(Statement2 cursor) throws Exception {
        
      
    }

    /**
     * Allows creating a new text file using a CREATE TABLE SQL statement.
     * 
     * @param api Maps the input SQL Query to a query object.
     * @throws Exception
     */
    private void checkTableExists(CreateTableOrViewStatement api) throws Exception {
        // The file's existence decides whether the table exists; the table name in the statement
        // is not consulted.
        if (Strings.fileExists(fileName)) {
            if (!api.isIfNotExists()) {
                throw StatementErrors.create(ErrorCategory.DATA_SOURCE, "csv", new Object[]{"Table already exists"});
            }
        } else {
            CloneableList schemaCursor = api.getColumns();

            Vector record = new Vector();

            // Example: CREATE TABLE t (a, b) writes one header record with fields a and b, joined
            // by the delimiter.
            for (int i = 0; i < schemaCursor.size(); i++) {
                FieldExpression col = (FieldExpression) schemaCursor.get(i);
                record.add(col.name);
            }

            Vector rows = new Vector();
            rows.add(record);
            
            this.writeText(Strings.toDelimitedText(rows, delimiter, false), false);
        }

    }

    /**
     * Allows inserting data into a text file using an INSERT INTO ... statement.
     * 
     * @param batchParams Batch of parameters to use to perform the insert.
     * @throws Exception
     */
    private int insertRows(ElementList batchParams) throws Exception {
        // A null batch gives a record with no fields, which is still written.
        int rowCount = batchParams == null ? 0 : batchParams.size();

        Vector record = new Vector();

        // Each parameter becomes one field of a single record, so a batch is one row, not several,
        // which is why 1 is returned.
        for (int i = 0; i < rowCount; i++) {
            record.add(batchParams.get(i).getObject());
        }

        Vector rows = new Vector();
        rows.add(record);

        this.writeText(Strings.toDelimitedText(rows, delimiter, false), false);

        return 1;
    }
        
    /**
     * Reads rows from the text file and loads into a new Resultset.
     * 
     * @return A Resultset object with all rows loaded from the text file.
     * @throws Exception
     */
    private Result readRows() throws Exception {
        // Flushing first makes rows written by CREATE or INSERT through the buffered writer
        // visible to the reader below.
        synchronized (LOCK) {
            if (writer != null) {
                writer.flush();
            }
        }
        
    		        
    	InputStream fileInputStream = PathUtils.openInput(StreamContext.DEFAULT,fileName, 2);
	        
	        skipBom(fileInputStream);       	
	        	
	        BufferedReader bReader   =   new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
	        
	        String firstLine = null;
	        
	        FieldMetadataExt[] meta = null;
	        
	        Vector rows = null;
	        try {
	            
	        	// readLine consumes the header, so the parser below only sees the data lines that
	        	// follow it.
	        	firstLine = bReader.readLine();
	        	        	            
	            String[] columnNames = Strings.splitLine(firstLine, delimiter);
	            
	            meta = new FieldMetadataExt[columnNames.length];
	            
	            for (int i = 0; i < columnNames.length; i++) {
					meta[i] = new FieldMetadataExt(i,(String)null,(String)null,(String)null,(String)null,columnNames[i], columnNames[i], Types.VARCHAR, Types.VARCHAR, 255, 0, 0, false, false, false, false, false, false, false, (String)null, (String)null, (List)null);
				}
	            
	            RowCollector collector = new RowCollector();

	            // Only the first character of the delimiter is passed to the parser, while the
	            // header above is split with the full delimiter string.
	            CsvParser parser = new CsvParser(collector, this.delimiter.charAt(0));
	            
	            char[] buf = new char[4096];
	            int n;
	        
	            // The rest of the file is fed to the parser in chunks of up to 4096 characters.
	            while ((n = bReader.read(buf, 0, buf.length)) != -1) {
	                parser.write(buf, 0, n);
	            }

	            
	            rows = collector.getRows();
	            
	            parser.close();
	            
	        } finally {
	            try {
	                bReader.close();
	            } catch (Exception e) {
	            }
	        }
      
       


        // Column metadata comes from the header, and the row data comes from what the collector
        // gathered.
        return new ResultSetBuilder(this.properties, null).fromRows(meta, rows).getResultSet();
    }

    /**
     * Deletes the file if it exists.
     * 
     * @throws Exception
     */
    private void deleteFile(String fileName) throws Exception {
        synchronized (LOCK) {
           
            // A missing file is skipped rather than treated as an error.
            if (Strings.fileExists(fileName)) {
                Strings.deleteFile(fileName);
            }
           
        }
    }

    

    private void openWriter(String fileName, boolean outputBom) throws Exception {
        synchronized (LOCK) {
            // Opening is skipped when a writer already exists, so repeated calls reuse it.
            if (this.writer == null) {
                // Checked before opening, because opening the output may create the file and would
                // hide whether it was new.
                boolean fileExists = Strings.fileExists(fileName);

                OutputStream os = PathUtils.openOutput(StreamContext.DEFAULT,fileName, 2, true);

                // The marker goes only into a file that did not exist before this open.
                if (outputBom && !fileExists) {
                    os.write(UTF8_BOM);
                }

                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                writer = new BufferedWriter(osw);
            }
        }
    }

    private void writeText(String text, boolean allowOverwrite) throws Exception {
        synchronized (LOCK) {
            // Java monitors are reentrant, so calling openWriter, which takes the same lock, does
            // not block here.
            if (this.writer == null) {
                this.openWriter(this.fileName, this.outputBom);
            }

            if (text != null) {
                writer.write(text);

                // Every caller passes false, so text stays buffered until readRows flushes or
                // closeWriter runs.
                if (allowOverwrite) {
                    writer.flush();
                }
            }
        }
    }

    private void closeWriter() throws Exception {
        synchronized (LOCK) {
            if (writer != null) {
               
                writer.close();
            }

            // Cleared even when already null, so the next write opens a fresh writer and checks
            // again whether the file exists.
            writer = null;
        }
    }

   
}
