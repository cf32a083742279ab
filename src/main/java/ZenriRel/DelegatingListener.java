/*
 * Wraps a SqlConverter that reports back to this object, and forwards each ConverterListener
 * callback to an optional inner listener. convert runs SQL text through that converter, which is
 * set up with empty catalog, schema and quote, with identifier quoting and case preservation on,
 * and with validation and strict mode off.
 */
package ZenriRel;

public class DelegatingListener implements ConverterListener
{
    private SqlConverter m_converter = null;
    private ConverterListener m_listener = null;


    public DelegatingListener()
    {
        this( null );
    }

    public DelegatingListener( ConverterListener listener )
    {
        this( listener, null );
    }

    public DelegatingListener( ConverterListener listener, Object host )
    {
        m_listener = listener;
        try
        {
            // The converter gets this object as its listener, and also as its host when no host is
            // passed.
            m_converter = new SqlConverter( this,  ( host == null ) ? this : host );
            // configuring is true only while the setters below run, and it is set back to false
            // after them even when one throws an ApiException, which is caught and dropped.
            m_converter.configuring = true;
            m_converter.setValidation( false );
            ((ConverterBase) m_converter).setCatalog( "" );
            ((ConverterBase) m_converter).setSchema( "" );
            ((ConverterBase) m_converter).setQuote( "" );
            ((ConverterBase) m_converter).setQuoteIdentifiers( true );
            ((ConverterBase) m_converter).setPreserveCase( true );
            m_converter.setStrict( false );
        }
        catch ( ApiException exp )
        {
        }
        m_converter.configuring = false;
    }


    public String convert( String sql )
    {
        try
        {
            return m_converter.convertSql( sql );
        }
        catch ( ApiException exp )
        {
            // The checked ApiException is rethrown wrapped in UncheckedApiException, so convert
            // declares no checked exception.
            throw new UncheckedApiException( exp);
        }
    }

    // Implementation of interface
    @Override
    public void onRowCount( int rows, boolean[] flags )
    {
        // With no inner listener the callback is dropped; every forwarding method below makes the
        // same check.
        if ( m_listener != null )
        {
            m_listener.onRowCount( rows, flags );
        }
    }


    @Override
    public void onOperation( int opcode )
    {
        if ( m_listener != null )
        {
            m_listener.onOperation( opcode );
        }
    }


    @Override
    public void onProgress( String operation, int recno, int totalrecs, String text, boolean[] extraInfo )
    {
        if ( m_listener != null )
        {
            m_listener.onProgress( operation, recno, totalrecs, text, extraInfo );
        }
    }


    @Override
    public void onColumnNames( String[] names, boolean[] extraInfo )
    {
        if ( m_listener != null )
        {
            m_listener.onColumnNames( names, extraInfo );
        }
    }


    @Override
    public void onData( byte[] filename, String type, long size, int percent )
    {
        if ( m_listener != null )
        {
            m_listener.onData( filename, type, size, percent );
        }
    }
}
