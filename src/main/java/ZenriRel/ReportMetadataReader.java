package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collect metadata information about a report.
 */
class ReportMetadataReader {

	/** Reader used to extract info from the report JSON */
	final private SalesforceRequestHandler jsonCursor = new SalesforceRequestHandler();
	/**
	 * Fields reach the sink in this order: report columns, then the date column, date range, start
	 * and end dates, then scope and standard filters.
	 */
	private final ResultVisitor sink;
	private final boolean reportBinaryType;
	private final boolean currencyFieldsAsDouble;
	private final boolean dbAmpBooleansAsStrings;
	private ReportFormat reportFormat = ReportFormat.UNKNOWN;
	
	/**
	 * Reads the type mapping settings and keeps the sink that receives the
	 * extracted column and filter information.
	 * 
	 * @param context
	 *            the connection settings
	 * @param sink
	 *            the sink that will store the extracted meta data
	 */
	public ReportMetadataReader(ConnectionContext context, ResultVisitor sink) {
		jsonCursor.setBuildTree(true);
		this.sink = sink;
		this.reportBinaryType = context.getBoolean("ReportBinaryType", false);
		this.currencyFieldsAsDouble = context.getBoolean("CurrencyFieldsAsDouble", false);
		this.dbAmpBooleansAsStrings = context.getBoolean("DBAmpBooleansAsStrings", false);
	}

	/**
	 * Loads the given string and extract meta data from the json According to
	 * the rules for extracting json meta -- write the extracted data to the
	 * sink.
	 * 
	 * @param jsonStr
	 *            the json result that needs to be parsed
	 * @throws ApiException3
	 *             if part of the json could not be read
	 */
	public void parseJson(String jsonStr) throws ApiException3 {
		jsonCursor.processInput(jsonStr);
		
		// The format must be known before the columns, since it selects which column sections are
		// read. A format found earlier is kept, so a second parse on the same reader reuses it.
		reportFormat = detectReportFormat();
		extractDetailColumns();
		extractFilters();
	}

	/**
	 * Extracts the date, scope and standard filters.
	 * @throws ApiException3 if a filter could not be read
	 */
	private void extractFilters() throws ApiException3 {
		// The date range and start/end dates are emitted only when the report has a date filter
		// column.
		if (extractDateColumn()) {
		    extractDateRange();
		    extractStartEndDates();
		}
		extractScope();
		extractStandardFilters();
	}

	private void extractStandardFilters() throws ApiException3 {
	    if (!hasPath("/json/reportMetadata/standardFilters"))
	        return;
	    
	    jsonCursor.moveTo("/json/reportMetadata/standardFilters");
        HashMap<Object, Object> filterIndexes = new HashMap<Object, Object>();
        // Maps each filter name to its 1-based position in standardFilters, so valuePath can
        // address the matching "[i]" element.
        if (jsonCursor.getNodeType() == 1) {
            for (int i = 1; i <= jsonCursor.getChildCount(); i++) {
                filterIndexes.put(readValue("/json/reportMetadata/standardFilters/[" + i + "]/name"), i);
            }
        }

        jsonCursor.moveTo("/json/reportTypeMetadata/standardFilterInfos/");

        HashMap<Object, List<Object>> filtersByLabel = new HashMap<Object, List<Object>>();
        String nameTemplate = "/json/reportTypeMetadata/standardFilterInfos/{0}/label";
        String typeTemplate = "/json/reportTypeMetadata/standardFilterInfos/{0}/type";
        // The info nodes are walked 0-based by child name, while the standardFilters array is
        // addressed 1-based with "[i]".
        for (int i = 0; i < jsonCursor.getChildCount(); i++) {
            FilterInfo sfi = new FilterInfo();
            sfi.id = jsonCursor.getChildName(i);
            String label = readValue(Strings.format(nameTemplate, sfi.id));
            sfi.name = label;
            sfi.dataType = readValue(Strings.format(typeTemplate, sfi.id));
            if (Strings.isEqual(sfi.dataType, "PICKLIST")) {
                String picklistValuesTemplate = "/json/reportTypeMetadata/standardFilterInfos/{0}/filterValues";
                StringBuilder values = new StringBuilder();
                StringBuilder labels = new StringBuilder();
                extractPicklistValues(Strings.format(picklistValuesTemplate, sfi.id), values, labels);
                sfi.values = values.toString();
                sfi.labels = labels.toString();
                
                // Reading the picklist moved the cursor. It must return here before getChildName
                // is called for the next filter.
                jsonCursor.moveTo("/json/reportTypeMetadata/standardFilterInfos/");
            }
            sfi.valuePath = new StringBuilder("/json/reportMetadata/standardFilters/[").append(filterIndexes.get(sfi.id)).append("]/value").toString();

            sfi.sqlType = NativeFilterUtil.mapType(sfi.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);
            if (!filtersByLabel.containsKey(label))
                filtersByLabel.put(label, new ArrayList<Object>());
            filtersByLabel.get(label).add(sfi);
        }
        
        // labels shared by several filters get the filter id appended
        String[] keys = Strings.keys(filtersByLabel);
        for (String k : keys) {
            List<Object> sfiList = filtersByLabel.get(k);
            if (sfiList.size() == 1)
                sink.visit(((FieldInfo)sfiList.get(0)));
            else {
                for (Object o : sfiList) {
                    ((FieldInfo)o).name = ((FieldInfo)o).name + "_" + ((FieldInfo)o).id;
                    sink.visit(((FieldInfo)o));
                }
            }
        }

	}
	
    private void extractScope() throws ApiException3 {
        if (!hasPath("/json/reportMetadata/scope"))
            return;
        
        // Scope is always emitted when present. Its value and label lists are set only when both
        // are non-empty.
        FilterInfo info = new FilterInfo();
        info.name = "NativeFilterScope";
        info.valuePath = "/json/reportMetadata/scope";
        info.id = "scope";
        info.dataType = "string";
        info.sqlType = NativeFilterUtil.mapType(info.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);
        
        StringBuilder values = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        final String scopeValues = "/json/reportTypeMetadata/scopeInfo/values/";
        jsonCursor.moveTo(scopeValues);
        if (jsonCursor.getNodeType() == 1) {
            for (int j = 1; j <= jsonCursor.getChildCount(); j++) {
                if (labels.length() > 0)
                    labels.append(",");
                labels.append(readValue(scopeValues + "[" + j + "]/label"));
                if (values.length() > 0)
                    values.append(",");
                values.append(readValue(scopeValues + "[" + j + "]/value"));
            }
        }
        if (values.length() > 0 && labels.length() > 0) {
            info.values = values.toString();
            info.labels = labels.toString();
        }
        
        sink.visit(info);
    }

	/**
	 * Add the start/end {@link FieldInfo} to the sink
	 * @throws ApiException3 if a record could not be added
	 */
	private void extractStartEndDates() throws ApiException3 {
		final String c = "json";
		final String path = "/" + c;
		jsonCursor.moveTo(path);
		// Only value paths are recorded here. Both dates are emitted without reading any value.
		FilterInfo startDate = new FilterInfo();
        startDate.name = "NativeFilterStartDate";
		String base = "/" + c;
		startDate.valuePath = base + "/reportMetadata/standardDateFilter/startDate";
		startDate.id = "startDate";
		startDate.dataType = "date";
		startDate.sqlType = NativeFilterUtil.mapType(startDate.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);
		
		sink.visit(startDate);
		
		FilterInfo endDate = new FilterInfo();
        endDate.name = "NativeFilterEndDate";
        endDate.valuePath = base + "/reportMetadata/standardDateFilter/endDate";
        endDate.id = "endDate";
        endDate.dataType = "date";
        endDate.sqlType = NativeFilterUtil.mapType(endDate.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);
        
		sink.visit(endDate);
	}

	/**
	 * Extract the DateRange from the JSON together with its date interval options.
	 * @throws ApiException3 when part of the json could not be read
	 * 
	 */
	private void extractDateRange() throws ApiException3 {
		final String c = "json";
		final String path = "/" + c;
		jsonCursor.moveTo(path);
		FilterInfo filterInfo = new FilterInfo();
        filterInfo.name = "NativeFilterDateRange";
		String base = "/" + c;
		filterInfo.valuePath = base + "/reportMetadata/standardDateFilter/durationValue";
		filterInfo.id = "durationValue";
		filterInfo.dataType = "string";
		filterInfo.sqlType = NativeFilterUtil.mapType(filterInfo.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);

		StringBuilder values = new StringBuilder();
		StringBuilder labels = new StringBuilder();
		// the custom range is always offered first
		values.append("CUSTOM");
		labels.append("All time");
		
		
		final String scopeValues = "/json/reportTypeMetadata/standardDateFilterDurationGroups/";
		jsonCursor.moveTo(scopeValues);
		if (jsonCursor.getNodeType() == 1) {
			for (int j = 1; j <= jsonCursor.getChildCount(); j++) {
				
				final String scopeValuesDurations = scopeValues + "[" + j + "]/standardDateFilterDurations/";
				jsonCursor.moveTo(scopeValuesDurations);
				for (int i = 1; i <= jsonCursor.getChildCount(); i++) {
					if (labels.length() > 0)
						labels.append(",");
					labels.append(readValue(scopeValuesDurations + "[" + i + "]/label"));
					
					
					if (values.length() > 0)
						values.append(",");
					values.append(readValue(scopeValuesDurations + "[" + i + "]/value"));
				}
				// The outer loop calls getChildCount on each pass, so the cursor must return to
				// the groups node after the inner walk.
				jsonCursor.moveTo(scopeValues);
			}

		}
		
		if (values.length() > 0 && labels.length() > 0) {
			filterInfo.values = values.toString();
			filterInfo.labels = labels.toString();
		}
		sink.visit(filterInfo);		
	}

	/**
	 * Extract the date column id if it exist and write it to the sink
	 * @return true iff there was a date column filter written to the sink
	 * @throws ApiException3 any exception thrown while reading
	 */
	private boolean extractDateColumn() throws ApiException3 {
		if (hasPath("/json/reportMetadata/standardDateFilter/column")) {

			FilterInfo filterInfo = new FilterInfo();
			filterInfo.name = "NativeFilterDate";
			String dateFilterBase = "/json/reportMetadata/standardDateFilter";
			filterInfo.valuePath = dateFilterBase + "/column";
			filterInfo.id = "column";
			filterInfo.dataType = "string";
			filterInfo.sqlType = NativeFilterUtil.mapType(filterInfo.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);

			StringBuilder values = new StringBuilder();
			StringBuilder labels = new StringBuilder();
			
			//Get a read on all possible date columns and set up a value list of them.
			final String scopeValues = "/json/reportTypeMetadata/categories/";
			jsonCursor.moveTo(scopeValues);
			if (jsonCursor.getNodeType() == 1) {
				for (int j = 1; j <= jsonCursor.getChildCount(); j++) {
					
					final String scopeValuesDurations = scopeValues + "[" + j + "]/columns";
					jsonCursor.moveTo(scopeValuesDurations);
					for (int i = 1; i <= jsonCursor.getChildCount(); i++) {
						// Columns are keyed by name. getChildName is 0-based while i counts from
						// 1.
						String colName = jsonCursor.getChildName(i - 1);
						String dataType = readValue(scopeValuesDurations + "/" + colName + "/dataType");
						// Only columns whose dataType is date or datetime are offered.
						if(Strings.contains(new String[] { "date", "datetime" }, dataType)){
							if (values.length() > 0)
								values.append(",");
							values.append(colName);
							
							
							if (labels.length() > 0)
								labels.append(",");
							labels.append(readValue(scopeValuesDurations + "/" + colName + "/label"));
						}
					}
					// Returns to the categories node, which the outer loop counts on each pass.
					jsonCursor.moveTo(scopeValues);
				}

			}
			
			if (values.length() > 0 && labels.length() > 0) {
				filterInfo.values = values.toString();
				filterInfo.labels = labels.toString();
			}
			sink.visit(filterInfo);
			
			return true;			
		}
		return false;
	}

	/**
	 * Close the cursor that is used to filter the JSON
	 * @throws Exception in case the underlying close throws one
	 */
	public void close() throws Exception {
		jsonCursor.close();
		
	}

	/**
	 * Extract the detail columns for the report
	 * @throws ApiException3 thrown in case the column extraction fails
	 *            
	 */
	private void extractDetailColumns() throws ApiException3 {        
		if (reportFormat == ReportFormat.TABULAR) {
			extractColumns("/json/reportExtendedMetadata/detailColumnInfo/");
		} else {
			extractColumns("/json/reportExtendedMetadata/aggregateColumnInfo/");
			extractColumns("/json/reportExtendedMetadata/groupingColumnInfo/");
		}
	}
	
	/**
	 * @return the report format for the given report
	 */
	private ReportFormat detectReportFormat() {
		if (reportFormat != ReportFormat.UNKNOWN)
			return reportFormat;
				
	    jsonCursor.moveTo("/json/reportMetadata/reportFormat/");
	    
	    return NativeFilterUtil.parseFormat(Strings.toText(jsonCursor.getText(), true));
	}

	/**
	 * Extract the columns for the given name space in the JSON.
	 *
	 * @param namespace the name space used for the columns
	 * @throws ApiException3 thrown if the column extraction fails
	 */
	private void extractColumns(String namespace) throws ApiException3 {
	    // readValue restores the cursor, so getChildName keeps walking this namespace.
	    String cursorKey = namespace;
	    jsonCursor.moveTo(cursorKey);

	    String labelTemplate = namespace + "{0}/label";
	    String typeTemplate = namespace + "{0}/dataType";
	    
	    for (int i = 0; i < jsonCursor.getChildCount(); i++) {
	        FieldInfo fi = new FieldInfo();
	        fi.id = jsonCursor.getChildName(i);
	        fi.name = readValue(Strings.format(labelTemplate, fi.id));
	        fi.dataType = readValue(Strings.format(typeTemplate, fi.id));
	        fi.sqlType = NativeFilterUtil.mapType(fi.dataType, currencyFieldsAsDouble, dbAmpBooleansAsStrings, reportBinaryType);
	        sink.visit(fi);
	    }
	}	    
	
	/**
	 * Extracts the picklist values and labels of a standard filter as comma
	 * separated lists. When the apiName is "null" the name is used instead.
	 * 
	 * @param key
	 *            the filterValues path
	 * @param values
	 *            the query values list
	 * @param labels
	 *            the query label list
	 */
	private void extractPicklistValues(String key, StringBuilder values, StringBuilder labels) {
	    jsonCursor.moveTo(key);
	    
	    String plvLabelTemplate = key + "/[{0}]/label";
	    String plvNameTemplate = key + "/[{0}]/apiName";
	    String plvNullNameTemplate = key + "/[{0}]/name";
	    
	    // don't move this, size() may change when the cursor is advanced
	    int size = jsonCursor.getChildCount();
	    for (int v = 1; v <= size; v++) {
            String i = Strings.valueOf(v);
	        String value = readValue(Strings.format(plvNameTemplate, i));
	        // This compares with the text "null", not a missing value.
	        if (Strings.isEqual (value, "null"))
	            value = readValue((Strings.format(plvNullNameTemplate, i)));
	        values.append(value);
	        labels.append(readValue(Strings.format(plvLabelTemplate, i)));
	        // No separator after the last item, so the lists have no trailing comma.
	        if (v != size) {
	        	values.append(",");
	        	labels.append(",");
	        }
	    }
	}

    /**
     * Reads the value at a particular path, if the path is defined, and restores
     * the cursor position afterwards.
     * 
     * @param path
     *            check the value identified by this path
     * @return the value defined by the path, or null
     */
    private String readValue(String path) {
        // Returns null for a missing path. The cursor is restored so a caller walking children
        // keeps its place.
        if (jsonCursor.hasPath(path)) {
            String cursor = jsonCursor.getPath();
            jsonCursor.moveTo(path);
            String value = Strings.toText(jsonCursor.getText(), true);
            jsonCursor.moveTo(cursor);
            return value;
        }
        return null;
    }

	/**
	 * Scan the JSON document to see if the given path is included in the
	 * document. Note that the scanning restores the position of the JSON cursor.
	 * A node of type 5 counts as not present.
	 * 
	 * @param path
	 *            The JSON path that needs to be checked
	 * @return true iff the path has a value in the document
	 */
	private boolean hasPath(String path) {
		final String c = "json";
		final String path1 = "/" + c;
		// The cursor is reset to /json first, so after this call it is left at /json, not at the
		// caller's previous position.
		jsonCursor.moveTo(path1);
	    if (jsonCursor.hasPath(path)) {
			String prev = jsonCursor.getPath();
	        jsonCursor.moveTo(path);
	        try {
	            // A node of type 5 is treated as absent.
	            return jsonCursor.getNodeType() != 5;
	        } finally {
	            jsonCursor.moveTo(prev);
	        }
	    }
	    return false;
	}

	
}
