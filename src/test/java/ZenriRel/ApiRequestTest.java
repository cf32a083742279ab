package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ApiRequestTest
{
	private static class TwoRows implements ActionHandler
	{
		Object connection;

		@Override
		public void execute(ApiRequest request)
		{
			connection = request.getObject("connection");
			request.put("Id", request.getInput("prefix") + "1");
			request.commitRow();
			request.setOutput("Id", request.getInput("prefix") + "2");
			request.setOutput("Name", "second");
		}

		@Override
		public String getOperationName()
		{
			return "tworows";
		}
	}

	@Test
	void rowsCommittedByHandlerComeBackInOrderWithPendingRowFlushed() throws Exception
	{
		ApiRequest request = new ApiRequest();
		BindOptions connection = new BindOptions("Salesforce");
		request.setAttribute("Connection", connection);
		ConfigMap inputs = new ConfigMap();
		inputs.put("Prefix", "row");
		TwoRows handler = new TwoRows();

		ConfigMap[] rows = request.execute(handler, inputs);

		assertSame(connection, handler.connection);
		assertEquals(2, rows.length);
		assertEquals("row1", rows[0].get("id"));
		assertEquals(null, rows[0].get("Name"));
		assertEquals("row2", rows[1].get("ID"));
		assertEquals("second", rows[1].get("name"));
	}

	@Test
	void optionsReceiveEachCommittedRow() throws Exception
	{
		List<String> seen = new ArrayList<>();
		ConfigMap inputs = new ConfigMap();
		inputs.put("prefix", "x");

		new ApiRequest().executeWithOptions(new TwoRows(), inputs, row -> seen.add(row.get("Id")));

		assertEquals(List.of("x1", "x2"), seen);
	}
}
