package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

// The stream a SQL scanner reads from.
public abstract class ScannerBase
{
    private final Reader reader;

    protected ScannerBase(InputStream in, ScannerListener handler, int startLine, int startColumn, boolean autoClose)
    {
        this.reader = new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public void close() throws IOException
    {
        reader.close();
    }
}
