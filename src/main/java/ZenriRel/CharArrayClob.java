/*
 * Read-only JDBC Clob backed by an in-memory char array. Reads come from the array: the whole
 * array as a reader, ASCII bytes or a string, or a range given by a 1-based position and a length,
 * which checkRange validates. Every write, truncate and position search throws an SQLException
 * instead.
 */
package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob {

	/**
	 * Backing array, assigned as given by the constructor; length and every read are taken from
	 * it.
	 */
	private char[] chars;
	
	public CharArrayClob(char[] chars) {
		this.chars = chars;
	}
	
	@Override
	public long length() throws SQLException {
		return chars.length;
	}
	
	@Override
	public String getSubString(long pos, int length) throws SQLException {
		checkRange(pos, length);
		// Clob positions are 1-based, so pos 1 starts at array index 0.
		return new String(chars, (int)pos - 1, length);
	}
	
	@Override
	public Reader getCharacterStream() throws SQLException {
		return new CharArrayReader(chars);
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {		
		String str = new String(chars);		
		try {
			// If the ASCII conversion throws, the exception is dropped and the method returns
			// null.
			return new ByteArrayInputStream(StringUtils.toAsciiBytes(str));			
		} catch(Exception e) {		
		}
		return null;
	}
	
	@Override
	public long position(String searchstr, long start) throws SQLException {
		throw ConnectionUtils.sqlException(
			"position() is not supported."
		);
	}
	
	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		throw ConnectionUtils.sqlException(
			"position() is not supported."
		);
	}
	
	@Override
	public int setString(long pos, String str) throws SQLException {
		throw ConnectionUtils.sqlException(
			"setString() is not supported."
		);
	}
	
	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw ConnectionUtils.sqlException(
			"setString() is not supported."
		);
	}
	
	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw ConnectionUtils.sqlException(
			"setAsciiStream() is not supported."
		);		
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw ConnectionUtils.sqlException(
			"setCharacterStream() is not supported."
		);				
	}
	
	@Override
	public void truncate(long len) throws SQLException {
		throw ConnectionUtils.sqlException(
			"truncate() is not supported."
		);				
	}
	
	@Override
	public void free() throws SQLException {
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		checkRange(pos, length);
		return new CharArrayReader(chars, (int)pos - 1, (int)length);
	}

	/**
	 * Converts pos to a 0-based index and requires index + length to fit the array, e.g. with 5
	 * chars, pos 2 and length 4 give index 1 and 1 + 4 = 5, which passes, while length 5 gives 6 >
	 * 5 and throws.
	 */
	private void checkRange(long pos, long length) throws SQLException {
		int lpos = ((int)pos) -1;
		if (lpos < 0 || lpos > chars.length)
			throw ConnectionUtils.sqlException(MessageFormatter.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, length()));
		else if (lpos + length > chars.length)
			throw ConnectionUtils.sqlException(MessageFormatter.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", chars.length));
	}
}
