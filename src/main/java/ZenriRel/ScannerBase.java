package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

// Reads the characters of a SQL text from a stream, keeping the line and column of the next one.
public abstract class ScannerBase
{
    private final Reader reader;
    private final boolean autoClose;
    protected final ScannerListener handler;
    private int line;
    private int column;
    private int pending = -2;

    protected ScannerBase(InputStream in, ScannerListener handler, int startLine, int startColumn, boolean autoClose)
    {
        this.reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        this.handler = handler;
        this.line = startLine;
        this.column = startColumn;
        this.autoClose = autoClose;
    }

    public int peek() throws IOException
    {
        if (pending == -2)
            pending = reader.read();
        return pending;
    }

    public int read() throws IOException
    {
        int c = peek();
        pending = -2;
        if (c == '\n')
        {
            line++;
            column = 1;
        }
        else if (c >= 0)
        {
            column++;
        }
        if (c < 0)
        {
            pending = -1;
            if (autoClose)
                reader.close();
        }
        return c;
    }

    public int getLine()
    {
        return line;
    }

    public int getColumn()
    {
        return column;
    }

    public void close() throws IOException
    {
        reader.close();
    }
}
