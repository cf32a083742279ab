package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Reads a CSV result body into rows of a request: it collects the text as it arrives, and finish() (or process()) parses it, the first line naming the columns (returned as a row too when the header is on).
public class CsvResultReader implements ExecutableStep, RowSink {
	private final ConnectionConfig request;
	private final StringBuilder body = new StringBuilder();
	private final List<String> header = new ArrayList<String>();
	private final List<String> cells = new ArrayList<String>();
	private boolean includeHeader;
	private CsvRowHandler handler;

	public CsvResultReader(ConnectionConfig request) {
		this.request = request;
	}

	public void setHeader(boolean includeHeader) {
		this.includeHeader = includeHeader;
	}

	public void setHandler(CsvRowHandler handler) {
		this.handler = handler;
	}

	public void onRow(ConnectionConfig context) throws ParseException {
		context.commitRow();
	}

	@Override
	public void reset() {
		body.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		body.append(chars, start, length);
	}

	@Override
	public void finish() {
		process();
	}

	public void process() {
		header.clear();
		cells.clear();
		CsvParser parser = new CsvParser(this);
		char[] chars = body.toString().toCharArray();
		parser.write(chars, 0, chars.length);
		parser.close();
		body.setLength(0);
	}

	@Override
	public void onColumnValue(String value) {
		cells.add(value);
	}

	@Override
	public void onRowEnd() {
		boolean first = header.isEmpty();
		if (first) {
			header.addAll(cells);
		}
		if (!first || includeHeader) {
			for (int i = 0; i < header.size(); i++) {
				String value = i < cells.size() ? cells.get(i) : null;
				String name = handler == null ? header.get(i) : handler.mapPath(header.get(i));
				request.getValues().put(name, Strings.isEmpty(value) ? null : value);
			}
			if (handler == null) {
				onRow(request);
			} else {
				handler.onRow(request);
			}
		}
		cells.clear();
	}
}
