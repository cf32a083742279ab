/*
 * Exposes a byte array through the JDBC Blob interface for reading only. The array is kept by
 * reference, not copied. Reads take 1-based positions, and checkRange checks them before bytes are
 * copied or streamed. Each write, search or truncate method throws an SQLException from
 * ConnectionUtils, and free does nothing.
 */
package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

class BytesBlob implements Blob {
    private byte[] data;

    public BytesBlob(byte[] data){
        this.data = data;
    }

    @Override
     public long length() throws SQLException {
        return data.length;
    }

    @Override
     public byte[] getBytes(long pos, int length) throws SQLException {
        checkRange(pos, length);
        byte[] result = new byte[length];
        // JDBC positions start at 1, so pos 1 maps to index 0; getBytes(1, 3) copies data[0]
        // through data[2].
        System.arraycopy(data,(int)pos - 1, result, 0, length);
        return result;
    }

    @Override
     public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(data);
    }

    @Override
     public long position(byte[] pattern, long start) throws SQLException {
        throw ConnectionUtils.sqlException("position() is not supported.");
    }

    @Override
     public long position(Blob blob, long start) throws SQLException {
        throw ConnectionUtils.sqlException("position() is not supported.");
    }

    @Override
     public int setBytes(long pos, byte[] bytes) throws SQLException {
        throw ConnectionUtils.sqlException("setBytes() is not supported.");
    }

    @Override
     public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        throw ConnectionUtils.sqlException("setBytes() is not supported.");
    }

    @Override
     public OutputStream setBinaryStream(long pos) throws SQLException {
        throw ConnectionUtils.sqlException("setBinaryStream() is not supported.");
    }

    @Override
     public void truncate(long len) throws SQLException {
        throw ConnectionUtils.sqlException("truncate() is not supported.");
    }

    @Override
     public void free() throws SQLException {
    }

    @Override
     public InputStream getBinaryStream(long pos, long length) throws SQLException {
        checkRange(pos, length);
        // The stream starts at the same 0-based index as getBytes and stops after length bytes, so
        // it never reads past the end that checkRange allowed.
        return new ByteArrayInputStream(data, (int)pos - 1, (int)length);
    }

    /**
     * Checks that the start index lies inside the array and that the requested span does not run
     * past its end. With 10 bytes, pos 9 and length 3 give index 8, and 8 + 3 = 11 > 10, so the
     * call throws. An empty array rejects every pos at the first check, and a zero length at a
     * valid pos passes.
     */
    private void checkRange(long pos, long length) throws SQLException{
        int index = (int)pos - 1;
        if(index < 0 || index >= data.length){
            throw ConnectionUtils.sqlException(
                    MessageFormatter.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, length()));
        }
        if(index + length > data.length){
            throw ConnectionUtils.sqlException(
                    MessageFormatter.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", data.length));
        }
    }
}
