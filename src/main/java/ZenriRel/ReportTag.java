package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class ReportTag
	extends SalesforceQueryBase
	implements ActionHandler
{

	class FactMapHandler
		implements Listener
	{
		private final ArrayList<String> aggregateLabels;

		private final Hashtable<String, FactGroup> labels;

		private final HashMap factMap;

		public FactMapHandler (Hashtable<String, FactGroup> labels, ArrayList<String> aggregateLabels, HashMap factMap)
		{
			this.aggregateLabels = aggregateLabels;
			this.labels = labels;
			this.factMap = factMap;
		}

		@Override
		public void applyTo (ApiRequest r) throws ApiException3
		{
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

			for (Enumeration en = Utils.keys(this.factMap); en.hasMoreElements();) {
				k = (String) en.nextElement();

				r.setValue(k, (String) this.factMap.get(k));
			}
		}

		protected void addAggregates(ApiRequest r) throws ApiException3
		{
			int c = r.getOutput().getCount("aggregates.label");

			for (int i = 0; i < c; i++) {
				r.setValue(this.aggregateLabels.get(i), r.getOutput().get("aggregates.value", i));
			}
		}

		protected boolean applyRepeatPath(ApiRequest r, String repeatPath)
			throws ApiException3
		{
			String k = null;
			FactGroup fg;

			k = extractFactKey(repeatPath);

			if ((k == null) || (!this.labels.containsKey(k))) {
				return false;
			}

			fg = this.labels.get(k);

			// for type 12 cells the label is used when a value is present
			for (FactValue fv : fg.values) {
				r.setValue(
						fv.name,
						fv.type == 12 ? fv.value == null ? null : fv.label : fv.value);
			}

			return true;
		}

		private String extractFactKey(String repeatPath)
		{
			if ((repeatPath == null) || (!repeatPath.startsWith("/json/factMap/"))) {
				return null;
			}

			return repeatPath.substring("/json/factMap/".length(), repeatPath.indexOf("!"));
		}
	}

	class MatrixFactMapHandler
		extends ReportTag.FactMapHandler
	{
		private final Hashtable<String, FactGroup> matrixLabels;

		public MatrixFactMapHandler (Hashtable<String, FactGroup> rowLabels, Hashtable<String, FactGroup> matrixLabels, ArrayList<String> aggregateLabels, HashMap factMap)
		{
			super(rowLabels, aggregateLabels, factMap);
			this.matrixLabels = matrixLabels;
		}

		@Override
		public void applyTo (ApiRequest r)
			throws ApiException3
		{
			String repeatPath = r.getOutput().get("_repeatpath");
			String k = null;
			FactGroup fg;

			if (!super.applyRepeatPath(r, repeatPath)) {
				return;
			}

			k = extractFactKey(repeatPath);

			if ((k == null) || (!this.matrixLabels.containsKey(k))) {
				return;
			}

			fg = this.matrixLabels.get(k);

			for (FactValue fv : fg.values) {
				r.setValue(
						fv.name,
						fv.type == 12 ? fv.value == null ? null : fv.label : fv.value);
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

		TableInfo tt =  SalesforceRequest.getTableInfo(r, r.getAttribute("table"), true);

		DescribeResult describeResult =  SalesforceRequest.describe(r, tt.getName());
		NativeFilterBuilder filterBuilder = new NativeFilterBuilder(this.query.getCriteria(), describeResult);

		filterBuilder.build();

		String reportUrl =  SalesforceSessionLogin.urlBuilder(r).addPath(tt.getProperty("other:reportId"))
				.addParameter("includeDetails", "false").build(false);

		RequestInfo rc =  SalesforceRequest.createRequestInfo((BindOptions) this.connection);
		rc.setUrl(reportUrl);
		rc.setAuthorization("Bearer " + AbstractTask.getAccessToken(r));
		rc.setContentType(NativeFilterUtil.getContentType());

		HttpRequester req = new HttpRequester(rc);

		String response = null;
		boolean usePost = filterBuilder.requiresPost();

		if (usePost) {
			NativeFilterUtil.writeBody(req, rc, filterBuilder.apply(NativeFilterUtil.getReportMetadata(
					(BindOptions) this.connection, r, tt.getProperty("other:reportId"))));
		}

		HttpResponseReader reader = new HttpResponseReader();
		req.setResponseHandler(reader);
		try {
			response = reader.read(req, usePost ? "POST" : "GET");
		} finally {
			req.close();
		}

		ReportMetadataParser parser = new ReportMetadataParser((BindOptions) this.connection);
		parser.setDescribeResult(describeResult);

		parser.parse(response);

		ReportFormat format = parser.getFormat();

		if ((format != ReportFormat.MATRIX) && (format != ReportFormat.SUMMARY)) {
			return;
		}

		FactMapHandler fmh = null;

		if (format == ReportFormat.MATRIX) {
			fmh = new MatrixFactMapHandler(parser.getRowLabels(), parser.getColumnLabels(), parser.getAggregateLabels(), parser.getFactMap());
		} else {
			fmh = new FactMapHandler(parser.getRowLabels(), parser.getAggregateLabels(), parser.getFactMap());
		}

		try {
			parser.close();
		} catch (Exception localException) {
		}
		jsonReader reportDataReader = new jsonReader(r);
		reportDataReader.setListener(fmh);

		reportDataReader.setRepeating(true);

		reportDataReader.setInput(response, "/json/factMap/*/");
		try
		{
			reportDataReader.run();
		} catch (Exception e) {
		}
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
