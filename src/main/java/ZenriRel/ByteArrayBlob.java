package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A simple blob implementation to handle ByteArray. This is read only implementation
 */
class ByteArrayBlob implements Blob
{

    /**
     * Constructor
     * @param bytes the blob data
     */
    public ByteArrayBlob(byte[] bytes)
    {
        // Keeps the caller's array itself, so later changes to it show through.
        _data = bytes;
    }

    /**
     * @see java.sql.Blob#length()
     */
    @Override
    public long length() throws SQLException
    {
        return _data.length;
    }

    /**
     * @see java.sql.Blob#getBytes(long, int)
     */
    @Override
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        // pos is 1-based. For example, pos 1 with length 3 returns bytes 0 to 2.
        checkRange(pos, length);
        byte[] dest = new byte[length];
        System.arraycopy(_data, (int) pos - 1, dest, 0, length);
        return dest;
    }

    /**
     * @see java.sql.Blob#getBinaryStream()
     */
    @Override
    public InputStream getBinaryStream() throws SQLException
    {
        // Always streams the whole array, whatever was read before.
        return new ByteArrayInputStream(_data);
    }

    /**
     * @see java.sql.Blob#position(byte[], long)
     */
    @Override
    public long position(byte[] pattern, long start) throws SQLException
    {
        // Every write and search method throws, so the blob stays read-only.
        throw ConnectionUtils.sqlException("position() is not supported.");
    }

    /**
     * @see java.sql.Blob#position(java.sql.Blob, long)
     */
    @Override
    public long position(Blob pattern, long start) throws SQLException
    {
        throw ConnectionUtils.sqlException("position() is not supported.");
    }

    /**
     * @see java.sql.Blob#setBytes(long, byte[])
     */
    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        throw ConnectionUtils.sqlException("setBytes() is not supported.");
    }

    /**
     * @see java.sql.Blob#setBytes(long, byte[], int, int)
     */
    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        throw ConnectionUtils.sqlException("setBytes() is not supported.");
    }

    /**
     * @see java.sql.Blob#setBinaryStream(long)
     */
    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        throw ConnectionUtils.sqlException("setBinaryStream() is not supported.");
    }

    /**
     * @see java.sql.Blob#truncate(long)
     */
    @Override
    public void truncate(long len) throws SQLException
    {
        throw ConnectionUtils.sqlException("truncate() is not supported.");
    }

    /**
     * @see java.sql.Blob#free()
     */
    @Override
    public void free() throws SQLException
    {
        // nothing to do as we don't have any resources to free
    }

    /**
     * @see java.sql.Blob#getBinaryStream(long, long)
     */
    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException
    {
        checkRange(pos, length);
        return new ByteArrayInputStream(_data, (int) pos - 1, (int) length); // length int based on checkRange check
    }

    /**
     * Checks if pos and length are in range
     * @param pos 1-based start position
     * @param length number of bytes
     * @throws SQLException if out of range
     */
    private void checkRange(long pos, long length) throws SQLException
    {
        // p may equal the array length only with length 0. For a 4-byte blob, pos 5 with length 0
        // passes and yields no bytes, while pos 5 with length 1 fails the second test.
        int p = (int) pos - 1;
        if (p < 0 || p > _data.length)
        {
            throw ConnectionUtils.sqlException(Messages.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, this.length()));
        }
        else if (p + length > _data.length)
        {
            throw ConnectionUtils.sqlException(Messages.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", _data.length));
        }
    }

    private byte[] _data;
}
