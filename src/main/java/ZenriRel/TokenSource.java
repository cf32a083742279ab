package ZenriRel;

// A source of SQL tokens read one at a time.
public interface TokenSource
{
    boolean hasMore();

    SoqlToken nextRecord() throws Exception;

    SoqlToken peekRecord() throws Exception;

    SoqlToken currentRecord();

    void expect(String expected) throws Exception;

    void close() throws Exception;
}
