package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// Builds a multipart/form-data body (RFC 7578) from text and file parts and sets it on a request.
public class MultipartBuilder {
	private final List<Part> parts = new ArrayList<Part>();
	private String boundary = "BOUNDARY";

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public Part addPart(String content) {
		Part part = new Part(content, null);
		parts.add(part);
		return part;
	}

	public Part addFile(String path) {
		Part part = new Part(null, path);
		parts.add(part);
		return part;
	}

	public void writeTo(RequestInfo request) throws ApiException3 {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Part part : parts) {
				out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
				for (String header : part.headers) {
					out.write((header + "\r\n").getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
				out.write(part.path == null ? part.content.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(Paths.get(part.path)));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw RteExceptions.dataSourceException(e);
		}
		request.setBody(out.toByteArray());
	}

	public static class Part {
		private final String content;
		private final String path;
		private final List<String> headers = new ArrayList<String>();

		Part(String content, String path) {
			this.content = content;
			this.path = path;
		}

		public Part addHeader(String header) {
			headers.add(header);
			return this;
		}

		public Part addPartNamed(String name) {
			return addHeader("Content-Disposition: form-data; name=\"" + name + "\"");
		}
	}
}
