package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class JobResponseHandlerTest
{
	@Test
	void jobObjectFillsTheCurrentRowAndGoesToTheListener() throws Exception
	{
		ApiRequest request = new ApiRequest();
		List<String> seen = new ArrayList<String>();
		JobResponseHandler handler = new JobResponseHandler(request);
		handler.setAsync(true);
		handler.setListener(r -> {
			seen.add(r.getCurrentRow().get("id") + "/" + r.getCurrentRow().get("state"));
			r.commitRow();
		});
		handler.process("{\"id\":\"7505\",\"operation\":\"insert\",\"state\":\"Open\"}", "/json");

		assertEquals(List.of("7505/Open"), seen);
		assertEquals("insert", request.rows.get(0).get("operation"));
	}

	@Test
	void arrayItemsBecomeOneRowEach() throws Exception
	{
		ApiRequest request = new ApiRequest();
		new JobResponseHandler(request).process("{\"records\":[{\"id\":\"a\"},{\"id\":\"b\"}]}", "/json/records");
		assertEquals(2, request.rows.size());
		assertEquals("b", request.rows.get(1).get("id"));
	}
}
