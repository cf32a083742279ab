/*
 * Runs a report through the analytics REST endpoint and emits one row per fact-map cell for
 * summary and matrix reports. execute fetches the report, using POST with a JSON filter body when
 * filters exist and GET otherwise. It parses the report's groupings and aggregates, then reads the
 * same response again, handing each factMap entry to a handler. The handler fills grouping
 * columns, then aggregate values, then the shared filter values, and pushes a row. The matrix
 * variant adds across-grouping columns from the key part after '!'.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class ReportTag
	extends SalesforceQueryBase
	implements Callback
{

	/**
	 * Row handler for summary reports; its lookup tables come from the metadata parser and are
	 * only read here.
	 */
	class FactMapHandler
		implements Listener
	{
		private final ArrayList<String> aggregateLabels;

		private final Hashtable<String, ReportGrouping> labels;

		private final HashMap factMap;

		public FactMapHandler (Hashtable<String, ReportGrouping> labels, ArrayList<String> aggregateLabels, HashMap factMap)
		{
			this.aggregateLabels = aggregateLabels;
			this.labels = labels;
			this.factMap = factMap;
		}

		@Override
		public void onRecord (ApiRequest r) throws ApiException3
		{
			// Cells whose key is not a known grouping are skipped without pushing a row.
			if (!applyRepeatPath(r, r.getOutput().get("_repeatpath"))) {
				return;
			}

			addAggregates(r);
			addFactValues(r);

			r.push();
		}

		protected void addFactValues(ApiRequest r) throws ApiException3
		{
			String k;

			// The same filter values are written onto every pushed row.
			for (Enumeration en = StringUtils.keys(this.factMap); en.hasMoreElements();) {
				k = (String) en.nextElement();

				r.setValue(k, (String) this.factMap.get(k));
			}
		}

		protected void addAggregates(ApiRequest r) throws ApiException3
		{
			// Aggregate i is read from output key "aggregates.i.value"; with labels ["Sum"] and
			// "aggregates.0.value" = "10", Sum is set to "10".
			int c = this.aggregateLabels.size();

			for (int i = 0; i < c; i++) {
				r.setValue(this.aggregateLabels.get(i), r.getOutput().get("aggregates." + i + ".value"));
			}
		}

		/**
		 * Returns false when the path has no grouping entry; otherwise it writes that grouping's
		 * column values and returns true.
		 */
		protected boolean applyRepeatPath(ApiRequest r, String repeatPath)
			throws ApiException3
		{
			String k = null;
			ReportGrouping fg;

			k = extractFactKey(repeatPath);

			if ((k == null) || (!this.labels.containsKey(k))) {
				return false;
			}

			fg = this.labels.get(k);

			// for type 12 cells the label is used when a value is present
			for (GroupingInfo fv : fg.path) {
				r.setValue(
						fv.name,
						fv.groupingLevel == 12 ? fv.value == null ? null : fv.label : fv.value);
			}

			return true;
		}

		private String extractFactKey(String repeatPath)
		{
			if ((repeatPath == null) || (!repeatPath.startsWith("/json/factMap/"))) {
				return null;
			}

			// Needs a '!' after the prefix: "/json/factMap/A!B" gives "A". Without one indexOf
			// returns -1 and substring throws.
			return repeatPath.substring("/json/factMap/".length(), repeatPath.indexOf("!"));
		}
	}

	/**
	 * Matrix reports also carry across-groupings. Because extractFactKey is private,
	 * super.applyRepeatPath still uses the row part before '!', while this class reads the part
	 * after it.
	 */
	class MatrixFactMapHandler
		extends ReportTag.FactMapHandler
	{
		private final Hashtable<String, ReportGrouping> matrixLabels;

		public MatrixFactMapHandler (Hashtable<String, ReportGrouping> rowLabels, Hashtable<String, ReportGrouping> matrixLabels, ArrayList<String> aggregateLabels, HashMap factMap)
		{
			super(rowLabels, aggregateLabels, factMap);
			this.matrixLabels = matrixLabels;
		}

		/**
		 * Does not call the parent onRecord; it repeats its steps with the column groupings
		 * inserted before the aggregates.
		 */
		@Override
		public void onRecord (ApiRequest r)
			throws ApiException3
		{
			String repeatPath = r.getOutput().get("_repeatpath");
			String k = null;
			ReportGrouping fg;

			if (!super.applyRepeatPath(r, repeatPath)) {
				return;
			}

			k = extractFactKey(repeatPath);

			// A missing column key returns without pushing, even though row grouping values were
			// already set.
			if ((k == null) || (!this.matrixLabels.containsKey(k))) {
				return;
			}

			fg = this.matrixLabels.get(k);

			for (GroupingInfo fv : fg.path) {
				r.setValue(
						fv.name,
						fv.groupingLevel == 12 ? fv.value == null ? null : fv.label : fv.value);
			}

			addAggregates(r);
			addFactValues(r);

			r.push();
		}

		// the matrix key is the part after the '!' separator
		private String extractFactKey(String repeatPath)
		{
			if ((repeatPath == null) || (!repeatPath.startsWith("/json/factMap/"))) {
				return null;
			}

			return repeatPath.substring(repeatPath.indexOf("!") + 1);
		}
	}

	@Override
	public void execute(ApiRequest r)
		throws ApiException3
	{
		initialize(r);

		TableInfo tt =  ConfigParser.getTableInfo(r, r.getParameter("TableName"), true);

		DescribeResult describeResult =  ConfigParser.describeTable(r, tt.getName());
		NativeFilterSet filterBuilder = new NativeFilterSet(this.query.getWhere(), FieldLabelResolver.parseFilters(r, tt.getNativeFilters()));

		filterBuilder.load();

		String reportUrl =  SalesforceSessionLogin.getInstanceUrl(r).getAnalyticsReportsUrl(tt.getProperty("other:reportId"))
				.addQuery("includeDetails", "false").build(false);

		RequestInfo rc =  SoapRequestFactory.newBaseRequest(r, this.settings);
		rc.setUrl(reportUrl);
		rc.setAuthorization("Bearer " + AbstractTask.getAccessToken(r));
		rc.setContentType(NativeFilterUtil.getContentType());

		BaseEdiHandler req = new BaseEdiHandler(rc);

		String response = null;
		// Filters switch the call to POST, with a body built from the loaded report metadata.
		boolean usePost = filterBuilder.hasFilters();

		if (usePost) {
			req.setRequestBody(filterBuilder.toJson(NativeFilterUtil.loadReportMetadata(
					this.connection, r, tt.getProperty("other:reportId"))));
		}

		ResponseReader reader = new ResponseReader();
		req.setParser(reader);
		try {
			response = reader.read(req, usePost ? "POST" : "GET");
		} finally {
			req.close();
		}

		ReportMetadataParser parser = new ReportMetadataParser((BindOptions) this.connection);
		parser.setSource(describeResult);

		parser.load(response);

		ReportFormat format = parser.getReportType();

		// Other report formats produce no rows.
		if ((format != ReportFormat.MATRIX) && (format != ReportFormat.SUMMARY)) {
			return;
		}

		FactMapHandler fmh = null;

		if (format == ReportFormat.MATRIX) {
			fmh = new MatrixFactMapHandler(parser.getGroupingsDown(), parser.getGroupingsAcross(), parser.getAggregates(), parser.getFilterValues());
		} else {
			fmh = new FactMapHandler(parser.getGroupingsDown(), parser.getAggregates(), parser.getFilterValues());
		}

		// A failure while closing the parser is ignored, because the handler already holds
		// everything it needs.
		try {
			parser.close();
		} catch (Exception localException) {
		}
		ReportMetadataClient reportDataReader = new ReportMetadataClient(r);
		reportDataReader.setListener(fmh);

		reportDataReader.setRepeating(true);

		// Repeats over each factMap child of the same response, and the handler is called once per
		// cell.
		reportDataReader.setInput(response, "/json/factMap/*/");
		reportDataReader.run();
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
