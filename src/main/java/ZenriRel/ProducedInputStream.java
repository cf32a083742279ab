package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// An input stream whose bytes are made in one go from the whole of a source (MIME headers first) at the first read.
abstract class ProducedInputStream extends InputStream {
	private final InputStream source;
	private final String headers;
	private byte[] output;
	private int position;

	protected ProducedInputStream(InputStream source, String headers) {
		this.source = source;
		this.headers = headers == null ? "" : headers;
	}

	protected abstract byte[] produce(byte[] content) throws Exception;

	private void fill() throws IOException {
		if (output != null) {
			return;
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(headers.getBytes(StandardCharsets.ISO_8859_1));
		source.transferTo(content);
		try {
			output = produce(content.toByteArray());
		} catch (ApiException | IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, 10500, ApiException.getErrorMessage(e));
		}
	}

	@Override
	public int read() throws IOException {
		fill();
		return position < output.length ? output[position++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		fill();
		if (len == 0) {
			return 0;
		}
		if (position >= output.length) {
			return -1;
		}
		int n = Math.min(len, output.length - position);
		System.arraycopy(output, position, b, off, n);
		position += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
