/*
 * Output that accepts byte chunks, can switch flushing on or off, and is closed when done.
 */
package ZenriRel;

interface ChunkedOutput
{
    void setFlushing(final boolean p0) throws ApiException;
    
    void close() throws ApiException;
    
    void writeChunk(final byte[] p0, final int p1) throws ApiException;
}
