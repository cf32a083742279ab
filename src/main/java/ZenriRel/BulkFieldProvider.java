package ZenriRel;

import java.util.List;

/**
 * Supplies the column layouts for bulk API results. 12 is java.sql.Types.VARCHAR, so every bulk
 * column is reported as a string type.
 */
public class BulkFieldProvider implements BulkInfoColumns, ConfigAware
{
	//actual data available when querying the bulkapi table manually
	private static final FieldMetadata[] bulkFieldsV2 = {
			new FieldMetadata("AffectedRows", 12, 255),
			new FieldMetadata("BulkVersion", 12, 30),
			new FieldMetadata("BatchId", 12, 30),
			new FieldMetadata("JobId", 12, 30),
			new FieldMetadata("TableName",12, 255),
			new FieldMetadata("Id", 12, 255)
	};
	
	/**
	 * Same as bulkFieldsV2 but without BatchId. The array order is the order in which the columns
	 * are reported.
	 */
	private static final FieldMetadata[] bulkFieldsV1 = {
		new FieldMetadata("AffectedRows", 12, 255),		
		new FieldMetadata("BulkVersion", 12, 30),
		new FieldMetadata("JobId", 12, 30),
		new FieldMetadata("TableName",12, 255),
		new FieldMetadata("Id", 12, 255)
	};
	
	private static final FieldMetadata[] statusFields = {
			new FieldMetadata("Status", 12, 30),
			new FieldMetadata("Id", 12, 30)
	};
	
	/**
	 * Reads usebulkapi from the config given to setConfig, so setConfig must run first. A missing
	 * setting counts as false, which reports only the status fields.
	 */
	@Override
	public FieldMetadata[] getFields()
	{
		//Without the bulk API only the status fields are reported.
		if (!((ConnectionSettings)this.config).getBoolean("usebulkapi", false))
			return statusFields;
				
		return null;
	}

	private ProviderApi config;
	
	@Override
	public void setConfig(ProviderApi config) {this.config = config;}
	
	/**
	 * Adds the fields we use for Bulk 2.0 mode to the current task's field descriptor.
	 * 
	 * @param bindOptions The current connection configuration.
	 * @param baseTableFullName The currently queried table
	 * @param extraColumns The contents of the query's ExtraFields config parameter.
	 * @throws ApiException3 
	 */
	public static void addFields(BindOptions bindOptions, String baseTableFullName, FieldMetadata[] extraColumns) throws ApiException3
	{
		BulkFieldProvider.addFieldsWithExtras(bindOptions, baseTableFullName, BulkFieldProvider.bulkFieldsV2, extraColumns);
	}

	/**
	 * Adds the fields we use for Bulk 1.0 mode to the current task's field descriptor.
	 * 
	 * @param bindOptions The current connection configuration.
	 * @param baseTableFullName The currently queried table
	 * @param extraColumns The contents of the query's ExtraFields config parameter.
	 * @throws ApiException3 
	 */
	public static void addFieldsV1(BindOptions bindOptions, String baseTableFullName, FieldMetadata[] extraColumns) throws ApiException3
	{
		BulkFieldProvider.addFieldsWithExtras(bindOptions, baseTableFullName, BulkFieldProvider.bulkFieldsV1, extraColumns);
	}

	/**
	 * Adds the specified fields to the current task's field descriptor.
	 * 
	 * @param bindOptions The current connection configuration.
	 * @param baseTableFullName The currently queried table
	 * @param baseFields The bulk API-specific fields for this query.
	 * @param extraColumns The contents of the query's ExtraFields config parameter.
	 * @throws ApiException3 
	 */
	public static void addFieldsWithExtras(BindOptions bindOptions, String baseTableFullName, FieldMetadata[] baseFields, FieldMetadata[] extraColumns) throws ApiException3
	{		
		TaskData taskData = bindOptions.getTaskData();
		List<FieldMetadata> fieldList = taskData.getFieldList();

		// Columns are appended to the task's existing field list, so calling this twice for one
		// task lists the columns twice.
		for (FieldMetadata oneField : baseFields)
			fieldList.add(oneField);

		// The column order is fixed: bulk columns first, then the display-name Id column, then any
		// extra columns. A null extraColumns adds nothing.
		if (bindOptions.getBoolean("UseDisplayNames", false))
		{
			String idFieldName = SalesforceQueryBase.getIdFieldName(true, (ProviderApi) bindOptions, baseTableFullName);
			fieldList.add(new FieldMetadata(idFieldName, 12, 255));			
		}
		
		if (extraColumns != null)
		{
			for (FieldMetadata oneField : extraColumns)
			{
				fieldList.add(oneField);
			}				
		}
				
		// The descriptor gets an array of the whole list, including fields that were added before
		// this call.
		taskData.getDescriptor().setFields(fieldList.toArray(new FieldMetadata[0]));
	}
}
