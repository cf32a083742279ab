package ZenriRel;

/**
 * List of stored procedures.
 */
public class ProcedureList extends CollectionList {

	/**
	 * Create empty list. 
	 */
	public ProcedureList(){
		
		super(new ProcedureInfo[0]);
	}

	/**
	 * Create list with members.
	 */
	public ProcedureList(ProcedureInfo[] procedures){
		
		super(procedures);
	}

	/**
	 * Get name of catalog containing procedure.
	 */
	public String getCatalogName(int index) throws ApiException3 {
		
		return ((ProcedureInfo)getAt(index)).getCatalogName();
	}
	
	/**
	 * Get name of schema containing procedure.
	 */
	public String getSchemaName(int index) throws ApiException3 {
		
		return ((ProcedureInfo)getAt(index)).getSchemaName();
	}
	
	/**
	 * Get name of procedure.
	 */
	public String getProcedureName(int index) throws ApiException3 {
		
		return ((ProcedureInfo)getAt(index)).getProcedureName();
	}

	/**
	 * Get procedures as an array.
	 */
	public ProcedureInfo[] getProcedures(){
		
		// Returns a new array, so changing it does not change the list.
		return (ProcedureInfo[])items.toArray(new ProcedureInfo[items.size()]);
	}

	/**
	 * Get value of property for procedure at given index.
	 */
	@Override
	public String getColumnValue(int index, String columnName) throws ApiException3 {
		
		return ((ProcedureInfo)getAt(index)).getValue(columnName);
	}

	/**
	 * Get value of property for procedure by name.
	 */
	@Override
	public String getValueByName(String procedureName, String columnName) throws ApiException3 {
		
		return ((ProcedureInfo)getByName(procedureName)).getValue(columnName);
	}

	/**
	 * Get value of named property from given procedure.
	 */
	protected String getColumnField(ProcedureInfo column, String name) {
		
		// Names are matched through Strings.sameName. An unknown name falls back to the procedure
		// name.
		if(  Strings.sameName("CatalogName", name)){
			return column.getCatalogName();
		}
		if(  Strings.sameName("SchemaName", name)){
			return column.getSchemaName();
		}
		if(  Strings.sameName("ProcedureName", name)){
			return column.getProcedureName();
		}
		if(  Strings.sameName("ProcedureType", name)){
			return column.getProcedureType();
		}
		return column.getProcedureName();
	}

	/**
	 * Compare two procedures by catalog, schema and procedure names.
	 */
	public int compareRows(ProcedureInfo query1, ProcedureInfo query2) {

		// A null procedure sorts before a non-null one, and two nulls are equal.
		if(  query1 != null){
			if(  query2 == null){
				return 1;
			}
		}
		else {
			if(  query2 == null){
				return 0;
			}
			return -1;
		}
	
		int result;
		
		// Catalog, then schema, then procedure name; the first difference decides the order.
		result = compareNames(query1.getCatalogName(), query2.getCatalogName());
		if(  result != 0){
			return result;
		}
	
		result = compareNames(query1.getSchemaName(), query2.getSchemaName());
		if(  result != 0){
			return result;
		}

		result = compareNames(query1.getProcedureName(), query2.getProcedureName());
		if(  result != 0){
			return result;
		}
		
		return result;
	}

	/**
	 * Get the unique key for a stored procedure, which is the procedure name.
	 */
	protected String getRowKey(ProcedureInfo column) {
		
		// The key is only the procedure name, so procedures with the same name in different
		// catalogs or schemas share a key.
		return column.getProcedureName();
	}

	/**
	 * Did caller provide invalid procedure index?  Throw error.
	 */
	@Override
	protected void throwInvalidIndex(int index) throws ApiException3 {
		
		throw StatementErrors.createError(
			ErrorCategory.CORE, "Invalid procedure index [{0}].", index);
	}

	/**
	 * Did caller provide invalid procedure name?  Throw error.
	 */
	@Override
	protected void throwInvalidName(String name) throws ApiException3 {
		
		throw StatementErrors.createError(
			ErrorCategory.CORE, "Invalid procedure name '{0}'", new Object[]{name});
	}

	/**
	 * Does the procedure match the filter?
	 */
	protected boolean matchesRow( ProcedureInfo element,
		int filterType, String filterName, String filterValue) {
		
		// Filter type 1001 matches only procedures that are not flagged.
		if(  filterType == 1001){
			return  !(element.isFlagged());
		}
		// Every other filter type is handled by the base class.
		return super.matchesRow(element, filterType, filterName, filterValue);
	}

	@Override
	protected boolean matchesRow(Object element,
		int filterType, String filterName, String filterValue) {
		
		// These overrides cast to ProcedureInfo, so other element types throw ClassCastException.
		return matchesRow((ProcedureInfo)element, filterType, filterName, filterValue);
	}

	@Override
	protected String getColumnField(Object column, String name) {
		
		return getColumnField((ProcedureInfo)column, name);
	}

	@Override
	protected String getRowKey(Object column) {
		
		return getRowKey((ProcedureInfo)column);
	}

	@Override
	public int compare(Object query1, Object query2) {
		
		return compareRows((ProcedureInfo)query1, (ProcedureInfo)query2);
	}

}
