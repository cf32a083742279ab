package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Takes the cells of a downloaded bulk v2 result set (the first row is the header) and writes each record to a ResultSource.
class BulkResultWriter implements RowSink {

	private final ResultSource output;
	private final String jobId;
	private final BulkResultType type;
	private List<String> header;
	private List<String> cells = new ArrayList<String>();
	private ApiException3 error;

	public BulkResultWriter(ResultSource output, String jobId, BulkResultType type) {
		this.output = output;
		this.jobId = jobId;
		this.type = type;
	}

	@Override
	public void onColumnValue(String value) {
		cells.add(value);
	}

	@Override
	public void onRowEnd() {
		List<String> row = cells;
		cells = new ArrayList<String>();
		if (header == null) {
			header = row;
			return;
		}
		if (error != null) {
			return;
		}
		try {
			output.writeRecord(jobId, type, header, row);
		} catch (Exception e) {
			error = RteExceptions.wrap(e);
		}
	}

	public ApiException3 getError() {
		return error;
	}
}
