/*
 * Reads bytes into a buffer and reports the source's length, position and stream.
 */
package ZenriRel;

import java.io.InputStream;

interface ByteSource
{
    int read(byte[] buffer, int offset, int length);
    long getLength();
    long getPosition();
    InputStream getStream();
}
