/*
 * Cursor contract over result rows, column rows and describe data, with a cursor name, closing,
 * and a stored error.
 */
package ZenriRel;

import java.util.List;

public interface ResultCursor4 
{
	void close() throws Exception;
	boolean next() throws Exception;
	String getCursorName() throws Exception;
	List<ConfigMap> getRows() throws Exception;
	List<ConfigMap> getColumnRows() throws Exception;
	DescribeResult getDescribe() throws Exception;
	Exception getError();
}
