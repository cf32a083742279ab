/*
 * Renders records as a single HTML page holding one table and writes it to the execution context's
 * output step by step. On its first call, writeRecord emits the prologue and the opening table
 * tag. It builds the header from the first record, which also fixes the column list for every
 * later row, then appends one data row per record and flushes. writeEnd closes the table and the
 * page, still emitting a prologue and an empty table when no record arrived. begin sets the
 * Content-Type header and reads the option that hides rss columns.
 */
package ZenriRel;

import java.util.Vector;

/**
 * Writes records as an HTML table.
 *
 */
public class HtmlTableWriter extends RecordFormatter {
	/**
	 * columnNames is null until the first record and then holds the columns that survived header
	 * filtering, driving every data row; selectedFields holds the candidates before filtering.
	 */
	private Vector columnNames = null;
	private Vector selectedFields = null;

	/**
	 * Pending markup; flushOutput writes it out and swaps in an empty buffer.
	 */
	private StringBuffer buffer = new StringBuffer();

	private boolean tableOpened = false;
	private boolean excludeRss=false;
	private boolean htmlStarted=false;

	private String buildHeaderRow(RsbItem record) throws ApiException3
	{
		StringBuilder rsb = new StringBuilder();
		rsb.append("<tr>");
		// Candidate columns are every known column when selecting all, the query's select items
		// when explicit columns other than * were requested, and otherwise the keys of this first
		// record.
		if (selectAll) {
			selectedFields = getAllColumnNames();
		}
		else if (selectedColumns.size() > 0 && !selectedColumns.containsKey("*")) {
			selectedFields = new Vector();
			for (int i = 0; i < operation.items.size(); i++)
				selectedFields.add(((SelectItem) operation.items.get(i)).name);
		}
		else {
			selectedFields = record.listKeys( (String)null, false);
		}
        for(int i=0; i < selectedFields.size(); ++i)
		{
            String cName = (String)selectedFields.elementAt(i);
			FieldMapping ms = LoaderUtil.findMapping(cName);
			// skip unparsable columns, and RSS columns when they are excluded
			if (ms == null || (ms.prefix!=null && ms.prefix.equals("rss") &&  excludeRss)) {
				continue;
			}
			// With an explicit selection, a column whose mapped label was not selected is dropped
			// from both the header and the data rows.
			if( selectedColumns.size()>0 && !selectedColumns.containsKey( ms.label) && !selectedColumns.containsKey("*"))
				continue;

			columnNames.add(cName);
            appendHeaderCell(rsb, ms);
		}
        rsb.append("</tr>\n");
		return rsb.toString();
	}

	private void appendHeaderCell(StringBuilder rsb, FieldMapping ms)
	{
		String header = ms.label;
		// Unless raw names are requested, the header text comes from Strings.labelOf applied to
		// the column metadata and the mapped label.
		if( useRawColumnNames == false)
		{
			ColumnInfo ref = getColumnInfo( ms.label);
			header = Strings.labelOf(ref, header);
		}
		
		 rsb.append("<th>").append(Strings.htmlEncode(header)).append("</th>");
	}

	private String buildDataRow(RsbItem record) throws ApiException3
    {
		StringBuilder rsb = new StringBuilder();
        rsb.append("<tr>");

		String    columnValue;
		// Rows iterate the fixed list built by the header, so each row has exactly as many cells,
		// in the same order, as the header.
		for(int i=0; columnNames!=null && i < columnNames.size(); i++)
		{
			String columnName = (String)columnNames.elementAt(i);
			columnValue = buildCellValue(record, columnName);
            rsb.append("<td>").append(Strings.htmlEncode(columnValue)).append("</td>");
		}
        rsb.append("</tr>\n");
        return rsb.toString();
    }

	private String buildCellValue(RsbItem record, String columnName) throws ApiException3
	{
		String ftype = getColumnType( columnName);
		String columnValue = joinValues( record.lookupValues( columnName, true));

		// Type-specific formatting applies only when both the column type and the value are
		// non-empty.
		if( !LoaderUtil.isEmpty( ftype) && !LoaderUtil.isEmpty( columnValue))
			columnValue = formatValue(columnValue, ftype);

		return columnValue;
	}

	private void writeHtmlPrologue(ExecutionContext ctx) {
		buffer.append("<html>\n");
		buffer.append("<head>\n");
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");

		// A profile value htmlcsssheet replaces the built-in style block with a stylesheet link;
		// any error while reading the profile keeps the default style.
		boolean doWriteCss=true;
		if( ctx != null) {
			RsbItem profile = ctx.getItem("_profile");
			if ( profile != null) {
				try {
					String styleSheetUrl = RsbUtil.normalizeValue( profile.getValue("htmlcsssheet"));
					if( styleSheetUrl != null ) {
						doWriteCss = false;
						buffer.append("<link href=\""+styleSheetUrl+"\" rel=\"stylesheet\" type=\"text/css\"></link>");
					}
				}
				catch(Exception ex) {}
			}
		}
		if ( doWriteCss)
			buffer.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
		buffer.append("</head>\n");
		buffer.append("<body>\n");
	}

	@Override
	public void writeRecord(ExecutionContext ctx, RsbItem record) throws ApiException3
	{
		// These flags make the prologue and the table opening appear once, no matter how many
		// records follow.
		if( htmlStarted == false)
		{
			writeHtmlPrologue( ctx);
			htmlStarted = true;
		}

		if( tableOpened == false)
		{
			buffer.append("<table>");
			tableOpened = true;
		}

		// A null list marks the first record; once the header fills it, the list is never null
		// again.
		if (columnNames == null)
		{
			columnNames = new Vector();
			buffer.append( buildHeaderRow( record));
		}

		// row entry
		buffer.append( buildDataRow( record));

		// Flushing after every row writes output as it is produced instead of holding the whole
		// table.
		flushOutput( ctx);
	}

	public void writeEnd(ExecutionContext ctx) throws ApiException3
	{
		if( htmlStarted == false)
			writeHtmlPrologue( ctx);
		// With no records the table was never opened, so a bare opening tag is added to keep the
		// closing tags balanced.
		buffer.append(tableOpened ? "" : "<table>").append("</table>\n</body>\n</html>\n");
		flushOutput( ctx);
	}

	protected void flushOutput(ExecutionContext ctx) throws ApiException3
	{
		try {
            byte[] outbuf = ByteConverter.toBytes( buffer.toString());

			// With no output stream the markup is dropped, because the buffer is reset either way.
			if ( ctx.output != null) {
				ctx.output.write(outbuf);
				ctx.output.flush();
			}

			buffer = new StringBuffer();

		}catch(Exception ex)
		{
			throw new ApiException3("rsb:html_repsonse" , "Unable to write HTML to the response."
                    + "The write failed because of the following error." + ErrorCodeException.messageOf(ex));
		}
	}

	/**
	 * An empty or null vector gives ""; a single value is normalized; several values are each
	 * passed through LoaderUtil.escapeChars for the comma with '/' and then joined by commas.
	 */
	private String joinValues(Vector valueVector) {
		String value = "";
		if (valueVector != null) {
			if (valueVector.size() == 1)
				value = RsbUtil.normalizeValue((String)valueVector.elementAt(0));
			else {
				for (int i= 0; i<valueVector.size(); i++) {
					if ( i!=0)
						value += ',';
					value += LoaderUtil.escapeChars( (String)valueVector.elementAt(i),  new char[] {','} ,'/');
				}
			}
		}
		return value;
	}

	@Override
	public void begin(ExecutionContext request) throws ApiException3
	{
		super.begin(request);

		// The header map may be absent, in which case no Content-Type is set.
		if( request.findItem("_httpheaders") != null)
			request.findItem("_httpheaders").putValue( "Content-Type","text/html");
		
		if ( RsbUtil.hasOption("ex_non_rss", request.getRequest()))
			excludeRss = true;
	}
}
