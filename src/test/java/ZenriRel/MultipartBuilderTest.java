package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipartBuilderTest
{
	@Test
	void partsAreFramedByTheBoundaryWithTheirHeaders(@TempDir Path dir) throws Exception
	{
		Path csv = dir.resolve("data.csv");
		Files.write(csv, "Name\nAcme\n".getBytes(StandardCharsets.UTF_8));
		MultipartBuilder builder = new MultipartBuilder();
		builder.setBoundary("BOUNDARY");
		builder.addPart("{\"object\":\"Account\"}\n").addHeader("Content-Type: application/json").addPartNamed("job");
		builder.addFile(csv.toString()).addHeader("Content-Type: text/csv");
		RequestInfo request = new RequestInfo(new PropertyMap(), null);
		builder.writeTo(request);

		assertEquals("--BOUNDARY\r\nContent-Type: application/json\r\nContent-Disposition: form-data; name=\"job\"\r\n\r\n{\"object\":\"Account\"}\n\r\n"
				+ "--BOUNDARY\r\nContent-Type: text/csv\r\n\r\nName\nAcme\n\r\n--BOUNDARY--\r\n", new String(request.getBody(), StandardCharsets.UTF_8));
	}
}
