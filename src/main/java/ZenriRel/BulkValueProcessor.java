package ZenriRel;

import java.io.IOException;
import java.util.ArrayList;

public class BulkValueProcessor extends ValueFormatter {

    /**
     * Handling empty values.
     * IGNORE_EMPTY_VALUES -- empty values are written as an empty string
     * REPLACE_EMPTY_WITH_NULL (default) -- empty values are written as null
     */
    enum EmptyValueMode {IGNORE_EMPTY_VALUES, REPLACE_EMPTY_WITH_NULL}
    /** Set while formatField or formatString is running. */
    private boolean processingValue = false;
    private ArrayList<String> requestFiles;
    private final String contentType;
    private final EmptyValueMode emptyValueBehavior;

    public BulkValueProcessor(ConnectionContext ctx, ApiMode api)
            throws ApiException3 {
        super(ctx);

        // determine content type
        if (api == ApiMode.BULK_API_V2)
            contentType = "csv";
        else if (api == ApiMode.BULK_API_V1) {
            // Bulk API v1 defaults to zip_xml; only csv or zip_csv select csv, and every other
            // value gives xml.
            String ct = Strings.orDefault(ctx.getProperty("BulkAPIContentType"), "zip_xml");
            if (Strings.sameText(ct, "csv") ||
                    Strings.sameText(ct, "zip_csv"))
                contentType = "csv";
            else
                contentType = "xml";
        } else
            throw MessageCatalog2
                    .dataSourceException("Unsupported API for BulkAPIValueProcessor: {0}", api);

        // determine empty value mode
        String evm = ctx.getProperty("EmptyValueBehavior");
        // An unset property or any other value keeps the default REPLACE_EMPTY_WITH_NULL mode.
        if (Strings.sameText(evm, "IgnoreEmptyValue"))
            emptyValueBehavior = EmptyValueMode.IGNORE_EMPTY_VALUES;
        else
            emptyValueBehavior = EmptyValueMode.REPLACE_EMPTY_WITH_NULL;
    }

    private String writeRequestFile(String requestStr) throws ApiException3 {
        // request string may be a file name or inline content
        String requestFileName;
        if (Strings.isFile(requestStr)) {
            // A file path is recorded as given and referenced as "#" plus its file name.
            requestFiles.add(requestStr);
            try {
                requestFileName = "#" + Strings.getFileName(requestStr);
            } catch (IOException e) {
                throw ErrorFactory2.dataSourceException(e);
            }
        } else {
            Strings.validate(requestStr);
            // The generated name uses the list size before adding, so with two entries already
            // listed the name is request2.txt; the entry is stored as "name||content".
            requestFileName = "request" + requestFiles.size() + ".txt";
            requestFiles.add(requestFileName + "||" + requestStr);
            requestFileName = "#" + requestFileName;
        }
        return requestFileName;
    }

    /**
     * Formats an {@link Expression2}.
     * 
     * @param x
     * @return The string representing the field
     * @throws ApiException3
     */
    @Override
    public String formatField(final FieldExpression x) throws ApiException3 {
        // While this flag is set, formatEmptyValue returns null instead of "#N/A" for csv.
        processingValue = true;
        String ret = super.formatField(x);
        processingValue = false;
        return ret;
    }
    
    @Override
    public String formatString(final String s) throws ApiException3 {
        processingValue = true;
        String ret = super.formatString(s);
        processingValue = false;
        return ret;
    }
    
    /**
     * Empty value handling:
     * "" when empty values are ignored
     * "#N/A" for csv content type, except while formatField or formatString is running
     * null otherwise
     * 
     */    
    @Override
    protected String formatEmptyValue(Value v) {
    		if (this.emptyValueBehavior == EmptyValueMode.IGNORE_EMPTY_VALUES) {      
    			return "";
    		}
		// In csv, "#N/A" is returned only outside formatField and formatString; inside them the
		// result is null.
		if (this.isCsvContent() && !this.processingValue)
			return "#N/A";
		else
			return null;
    }
    
    @Override
    protected String formatEmpty(FieldMetadata fm) {
    		if (this.emptyValueBehavior == EmptyValueMode.IGNORE_EMPTY_VALUES) {      
    			return "";
    		}
    		
    		if (this.isCsvContent())
    			return "#N/A";
    		else
    			return null;
    }
    
    /**
     * Format a value based on the field type.
     * Blank strings are handled by formatEmpty.
     * Values marked as not available give:
     * 	"#N/A" for csv content type
     *  null for non-csv content types
     * For the rest:
     * 	If base64 type and request files are collected, writeRequestFile(base64)
     * 	If not, super.formatByType()
     * 
     */
    @Override
    protected String formatByType(FieldMetadata fm, String t)
    		throws ApiException3 {
        // Only an exactly empty string goes to formatEmpty; null falls through to the later
        // checks.
        if (t != null && t.equals("")) {
            return this.formatEmpty(fm);
        }
        
        // isNotAvailable is only true in IGNORE_EMPTY_VALUES mode, so in the default mode a
        // literal "#N/A" is formatted like any other value.
        if (this.isNotAvailable(t)) {
        		return this.isCsvContent() ? "#N/A" : null;
        }
        
        // writing to file rather than inline
        if (requestFiles != null &&
        		fm.resolve("int_dstype").equals("xsd:base64Binary"))
            return writeRequestFile(t);
        else
            return super.formatByType(fm, t);
    }
    
    private boolean isCsvContent() {
        return Strings.sameText(contentType, "csv");
    }

    public void setRequestFiles(ArrayList<String> requestFiles) {
        this.requestFiles = requestFiles;
    }
    
    public boolean isQuoted(String value) {
        // True only when the value is wrapped in double quotes and every inner quote is doubled:
        // "a""b" passes, "a"b" does not.
        if (value == null || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\""))
            return false;
        String inner = value.substring(1, value.length() - 1);
        return inner.replace("\"\"", "").indexOf('"') < 0;
    }

    public boolean isNotAvailable(String value) {
        return this.emptyValueBehavior == EmptyValueMode.IGNORE_EMPTY_VALUES && value != null &&
        		Strings.sameText(value.trim(), "#N/A");
    }
    

}
