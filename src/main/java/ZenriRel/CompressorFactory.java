package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

// Makes the compressing stream of one zip entry for the compression method it stands for.
interface CompressorFactory {
	int getMethod();

	OutputStream open(OutputStream target, int level) throws IOException;
}
