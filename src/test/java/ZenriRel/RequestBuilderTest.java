package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class RequestBuilderTest
{
	private static JobStateReader read(String json) throws Exception
	{
		JobStateReader reader = new JobStateReader();
		RequestBuilder builder = new RequestBuilder(new ApiRequest());
		builder.setPath("/json");
		builder.setHandler(reader);
		builder.reset();
		builder.characters(json.toCharArray(), 0, json.length());
		builder.finish();
		return reader;
	}

	@Test
	void jobObjectGivesIdAndLowerCasedState() throws Exception
	{
		JobStateReader reader = read("{\"id\":\"750R\",\"operation\":\"query\",\"state\":\"JobComplete\"}");
		assertEquals("750R", reader.readJobId());
		assertEquals("jobcomplete", reader.readState());
	}

	@Test
	void responseWithoutIdIsAnError() throws Exception
	{
		assertThrows(ApiException3.class, () -> read("[{\"errorCode\":\"INVALIDJOB\"}]").readJobId());
	}
}
