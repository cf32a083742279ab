/*
 * Provides a scrollable row cursor whose values are read by subclasses through readColumn and then
 * converted per column. initialize must run first: it builds a column resolver if none was set,
 * turns each selected expression into a ColumnDef with its ColumnInfo, and then creates the column
 * readers. next, previous and seek move rowIndex within the bound given by getRowCountHint, and
 * getValue converts the current row's raw value. Columns with an extension are read from the row
 * map instead. Binary columns can be served as a stream, one at a time, tracked by row and column
 * and closed on close.
 */
package ZenriRel;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * A cursor over result rows with column metadata resolution.
 */
public abstract class AbstractResultCursor extends DelegatingResultSet {

	protected Statement2 dataSource;
	protected ExpressionBuilder table;
	protected ExpressionList<Expression2> columns2;
	/**
	 * Per column, the type name to read from rowData instead of calling readColumn, or null for
	 * columns read normally; built once by the first setRowData.
	 */
	protected String[] columnNames;
	protected BaseColumnLookup columnResolver;
	/**
	 * -1 means before the first row, and getConverted refuses to read while it stays -1.
	 */
	protected int rowIndex;
	protected boolean ignoreErrors;

	/**
	 * Returned by getUpdateCount; -1 until setRowCount is called, and again after close.
	 */
	private int rowCount;
	private BinaryDataHandler binaryHandler;
	/**
	 * The one binary stream handed out, with the row and column it was opened for, so the same
	 * cell cannot be streamed twice.
	 */
	private InputStream currentStream;
	private int streamRow;
	private int streamColumn;
	private Object[] streamBuffer;
	private PropertyMap	rowData;

	/**
	 * A null data source leaves table and columns2 null, so initialize then builds an empty column
	 * array.
	 */
	protected AbstractResultCursor(ConnectionSettings p, Statement2 aDataSource) {
		super(p, null);
		this.dataSource = aDataSource;
  	  	if (dataSource != null) {
  	  	  	table = dataSource.getTable();
  	  	  	columns2 = dataSource.newColumnList();
  	  	} else {
  	  		table = null;
  	  		columns2 = null;
  	  	}
		this.rowCount = -1;
		this.rowIndex = -1;
		this.streamRow = -1;
		this.streamColumn = -1;
		this.columnNames = null;
	}

	public void initialize(Hashtable<String, DescribeResult> mappers) throws Exception {
		// A resolver supplied through setColumnResolver beforehand is kept; otherwise one is built
		// from the describe results, with FlexibleSchema defaulting to false.
		if (columnResolver == null) {
			columnResolver = new MappedColumnResolver(properties,
					dataSource, mappers,
					properties.getBoolean(ConfigKey.FlexibleSchema, false));
		}
		// Columns are resolved first and createColumnReaders runs after; getConverted indexes
		// columnReaders and columns by the same position.
		initColumns(columns2);
		createColumnReaders();
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setColumnResolver(BaseColumnLookup columnResolver) {
		this.columnResolver = columnResolver;
	}

	public void setRowData(PropertyMap rowData) {
		this.rowData = rowData;
		// Column names are computed only on the first call, and they rely on initColumns having
		// attached ColumnInfo to each expression in columns2.
		if (columnNames == null) {
			initColumnNames();
		}
	}

	public Object getRawObject() {
		return null;
	}

	/**
	 * Moves back before the first row and forgets any handed-out stream position; the argument is
	 * not used.
	 */
	public void resetCursor(Object obj) {
		rowIndex = -1;
		currentStream = null;
		streamRow = -1;
		streamColumn = -1;
		streamBuffer = null;
	}

	@Override
	abstract public int getRowCountHint();

	@Override
	public boolean previous() throws Exception {
		// Stops at row 0, so previous never returns to the before-first position -1.
		if (rowIndex > 0) {
			--rowIndex;
			return true;
		} else {
			return false;
		}
	}

	abstract void loadRow(Object rowValue)
		throws Exception;

	@Override
	public boolean next() throws Exception {
		// Example: with a hint of 3, rowIndex goes -1, 0, 1, 2 over three true calls, and the
		// fourth call returns false without moving.
		int n = getRowCountHint();
		if (connection != null) {
			// The log shows the 1-based position before this call advances.
			if (connection.getLevel() >= 6) {
				connection.log(6, LogCategory.QUERY, "QueryRS.Cursor: {0} of {1}",
						Integer.valueOf(this.rowIndex + 1), n);
			}
		}
		if (rowIndex < n - 1) {
			++rowIndex;
			return true;
		}
		return false;
	}

	@Override
	public boolean seek(int index) throws Exception {
		int rows = getRowCountHint();
		// Accepts -1, which puts the cursor back before the first row, through rows - 1; any other
		// index throws.
		if (index < -1 || index >= rows) {
			throw QueryException.create(ErrorCode.CORE,
					"Index out of range: The index must be between 1 and {0}.", Integer.valueOf(0), Integer.valueOf(rows));
		}
		rowIndex = index;
		return true;
	}

	@Override
	public void close() throws Exception {
		// Drops references, then closes any open binary stream before the superclass closes.
		this.dataSource = null;
		this.table = null;
		this.columns2 = null;
		this.rowCount = -1;
		this.rowIndex = -1;
		this.rowData = null;
		this.columnResolver = null;
		closeStream();
		super.close();
	}

	@Override
	public Object getValue(int index) throws Exception {
		// -99 asks getConverted to use the column's default type, and -1 means no explicit length.
		return getConverted(index, -99, -1);
	}

	@Override
	public Object getValue(int index, int type) throws Exception {
		return getConverted(index, type, -1);
	}

	@Override
	public int getUpdateCount() throws Exception {
		return rowCount;
	}

	@Override
	public int getTotalRows() throws Exception {
		return rowIndex;
	}

	protected abstract Object readColumn(int index) throws Exception;

	private void initColumnNames() {
		this.columnNames = new String[columns2.size()];
		for (int i = 0; i < columns2.size(); i++) {
			ColumnInfo ci = columns2.get(i).getColumnInfo();
			// Only columns whose ColumnInfo has an extension get a name; the rest stay null and
			// are read through readColumn.
			if (!StringUtils.isNullOrEmpty(ci.extension)) {
				columnNames[i] = ci.getColumn().getTypeName();
			}
		}
	}

	public void initColumns(ExpressionList<Expression2> cols) throws Exception {
    	// A null list yields zero columns.
    	int colCnt = (cols == null) ? 0 : cols.size();
		this.columns = new ColumnDef[colCnt];
		for (int i = 0; i < colCnt; i++) {
			Expression2 col = cols.get(i);
			ColumnDef columnMetaData = columnResolver.resolveColumn(col);
			// An unresolved expression aborts the whole setup, naming its alias if it has one,
			// else its column name.
			if (columnMetaData == null) {
				throw QueryException.create(ErrorCode.CORE, "The column '{0}' was not found.",
						new Object[] {col.hasAlias() ? col.getAlias() : col.getColumnName()});
			}
			String multiValueAttrib = columnMetaData.getPath();
			String alias;
			// A column with an empty path gets neither path nor alias; otherwise the alias is the
			// schema of the expression's table, falling back to the data source table, or is the
			// path itself when neither exists.
			if (StringUtils.isNullOrEmpty(multiValueAttrib)) {
				multiValueAttrib = null;
				alias = null;
			} else {
				ExpressionBuilder exprTableName = col.getTable();
				ExpressionBuilder mappedTableName = (exprTableName == null) ? dataSource.getTable() : exprTableName;
				alias = (mappedTableName == null) ? multiValueAttrib : mappedTableName.getSchema();
			}
			ColumnDef colDef = ColumnSpec.fromMetadata(i, multiValueAttrib, alias,
					columnMetaData.getTypeName(),
					col.getAlias(),
					columnMetaData);
			this.columns[i] = colDef;
			// Each expression keeps its ColumnInfo so that initColumnNames can reach it later.
			col.setColumnInfo(buildColumnInfo(col, colDef));
		}
	}

	/**
	 * The name starts as the type name and may be replaced by the internal column name. It is then
	 * replaced by the alias for any expression that is not a FieldRef, and the alias is lowercased
	 * unless CaseSensitive is set.
	 */
	private ColumnInfo buildColumnInfo(Expression2 col, ColumnDef mapper) {
		ColumnInfo ci = new ColumnInfo(mapper);
		ci.name = ci.getColumn().getTypeName();
		String colName = col.getAlias();
		if (StringUtils.isNullOrEmpty(ci.name)) {
			ci.name = "";
		}
		if (StringUtils.isNullOrEmpty(colName)) {
			colName = "";
		}
		if (!this.properties.getBoolean(ConfigKey.CaseSensitive, false)) {
			colName = colName.toLowerCase();
		}
		// The extension stored here is what makes initColumnNames route the column to rowData.
		String qString = ci.getColumn().resolve("extension");
		if (!StringUtils.isNullOrEmpty(qString)) {
			ci.extension = qString;
		}

		// Example: with an empty path and a table whose value is X, tName becomes X, and
		// UseInternalName then applies only when X is not a built-in type name.
		String tName = ci.getColumn().getPath();
		if (StringUtils.isNullOrEmpty(tName) && table != null) {
			tName = table.getValue();
		}
		if (this.properties != null) {
			if ((!StringUtils.isNullOrEmpty(tName))
				&& this.properties.getBoolean(ConfigKey.UseInternalName, false)
				&& (!SoapTypes.isBuiltIn(tName))) {
				String name = mapper.resolve("internalcolumnname");
				if (!StringUtils.isNullOrEmpty(name)) {
					ci.name = name;
				}
			}
		}
		if (!(col instanceof FieldRef)) {
			ci.name = colName;
		}

		// With SourceResolvesAliases, a FieldRef with an alias also takes the alias as its name
		// when the table is not built-in.
		if (properties.getBoolean(ConfigKey.SourceResolvesAliases, false)) {
			if ((table != null) && !(SoapTypes.isBuiltIn(table.getValue()))) {
				if (col.hasAlias()) {
					ci.name = colName;
				}
			}
		}

		return ci;
	}

	private Object getConverted(int colIndex, int colType, int colLength)
			throws Exception {

		// Reading before the first next or seek fails.
		if (rowIndex == -1) {
			throw QueryException.create(ErrorCode.CORE,
				"You must iterate through the result set and check for the next row before reading from it.");
		}
		ColumnDef colDef = (ColumnDef) this.columns[colIndex];
		int defaultColType = colDef.getLength();
		// -99 means no requested type, so the default type read through getLength is used.
		if (colType == -99) {
			colType = colDef.getLength();
		}
		// Only default types 2 and 3 fill a missing length from the display size.
		switch (defaultColType) {
		case 2:
		case 3:
			if (colLength == -1) {
				colLength = colDef.getDisplaySize();
			}
			break;
		default:
			break;
		}
		Object rawValue = null;
		// Columns named here are taken from rowData as they are, skipping readColumn and every
		// conversion below.
		if (columnNames != null) {
			String colName = columnNames[colIndex];
			if (!StringUtils.isNullOrEmpty(colName)) {
				return rowData.getValue(colName);
			}
		}
		rawValue = readColumn(colIndex);
		// For a -2, -3 or -4 request on a -2 or -3 column of scale 3 whose raw value is a String,
		// the string is used as the key to open a stream instead of being converted. A -6 request
		// on a -2, -3, -4 or 2004 column is refused.
		switch (colType) {
		case -2:
		case -3:
		case -4:
			switch (defaultColType) {
			case -2:
			case -3:
				if (colDef.getScale() == 3) {
					BinaryDataHandler handler = getBinaryHandler();
					if (handler != null && rawValue instanceof String) {
						return readBinaryStream(handler, colDef, colIndex, (String)rawValue);
					}
				}
			}
			break;
		case -6:
			switch (defaultColType) {
			case -2:
			case -3:
			case -4:
			case 2004:
				throw QueryException.create(ErrorCode.CORE,
					Messages.format("It doesn't support to convert the '{0}' to '{1}'.",
						SoapTypes.getTypeName(defaultColType),
						SoapTypes.getTypeName(colType)));
			}
			break;
		}

		try {
		    // For unsigned columns, the default type is mapped through toStandardCode, and the
		    // request switches to the mapped type when it equals the default type or is compatible
		    // with the mapped one.
		    boolean isUnsigned = StringUtils.parseBoolean(colDef.resolve("IsUnsigned"), false);
		       if (isUnsigned) {
		         int unsignedType = ErrorCodeMapper.toStandardCode(defaultColType);
		         if (colType == defaultColType || TypeConversions.isCompatible(colType, unsignedType)) {
		           colType = unsignedType;
		         }
		       } 
			Object value = columnReaders[colIndex].convert(rawValue, colType,
					colLength);
			return value;
		} catch (Exception e) {
			// Conversion failures for types accepted by isSelectedColumn are logged at level 0 and
			// read as null; other failures throw, carrying the cause only when hideCustomerData is
			// off.
			if (isSelectedColumn(colType)) {
				if (this.connection != null) {
					if (this.connection.isEnabled(0)) {
						this.connection.log(0, LogCategory.ERROR, buildErrorMessage(colDef, rawValue, colType, defaultColType, e));
					}
				}
	            return null;
			}
			String message = buildErrorMessage(colDef, rawValue, colType, defaultColType, e);
			if (hideCustomerData) {
				throw QueryException.create(ErrorCode.CORE, message);
			} else {
				throw QueryException.wrap(ErrorCode.CORE, e, message, new Object[0]);
			}
		}
	}

	/**
	 * The raw value and the cause are left out when hideCustomerData is set.
	 */
	private String buildErrorMessage(ColumnDef colDef, Object rawValue, int colType, int defaultColType, Exception e) {
		StringBuilder buf = new StringBuilder();
		if (hideCustomerData) {
			buf.append("Error obtaining value for column '").append(colDef.getTypeName()).append("'. ");
		} else {
			buf.append("Error obtaining value '").append(rawValue).append("' for column '").append(colDef.getTypeName()).append("'. ");
		}
		buf.append("Failed to convert  to datatype: '").append(SoapTypes.getTypeName(colType))
			.append("'. The original datatype of the column is: '").append(SoapTypes.getTypeName(defaultColType)).append("'.");
		if (!hideCustomerData) {
			buf.append(" Original Exception: ").append(StringUtils.formatException(e));
		}
		return buf.toString();
	}

	private Object readBinaryStream(BinaryDataHandler handler, ColumnDef col,
			int colIndex, String keyValue) throws Exception {
		InputStream iStream = null;
		// Only one stream is open at a time: asking again for the same row and column fails, and
		// any other cell closes the previous stream first.
		if (currentStream != null) {
			if ((streamRow == getTotalRows())
				&& (streamColumn == colIndex)) {
					throw QueryException.create(ErrorCode.CORE,
						"The data has been accessed and is not available for this column or parameter.");
			}
			closeStream();
			iStream = null;
		}
		// The raw string reaches the handler as the Value entry. Without a ConnectionContext no
		// stream is opened and null is returned, though the position is still recorded.
		PropertyMap rowData = RsbItemFactory.createDefault();
		rowData.put("Value", keyValue);
		if (properties instanceof ConnectionContext) {
			iStream = handler.openStream((ConnectionContext)properties, col, rowData);
		}
		streamRow = getTotalRows();
		streamColumn = colIndex;
		currentStream = iStream;
		return iStream;
	}

	/**
	 * Close errors are ignored so that the stream reference and position are reset in any case.
	 */
	private void closeStream() {
		if (currentStream != null) {
			try {
				currentStream.close();
			} catch (Exception e) {
			} finally {
				currentStream = null;
			}
		}
		streamRow = -1;
		streamColumn = -1;
		streamBuffer = null;
	}

	private BinaryDataHandler getBinaryHandler() throws Exception {
		// The handler class comes from the BinaryDataOperation service, is instantiated once and
		// then reused; with no service configured, null is returned and binary columns are
		// converted normally.
		if (binaryHandler == null) {
			Object o = properties.getService(ConfigKey.BinaryDataOperation);
			if (o != null) {
				Class<?> binaryHandlerClass = (Class<?>)o;
				binaryHandler = (BinaryDataHandler)binaryHandlerClass.newInstance();
			}
		}
		return binaryHandler;
	}
}
