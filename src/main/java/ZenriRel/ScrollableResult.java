package ZenriRel;

// A result whose position can be read and moved, and that knows where it stands against its first and last rows.
public interface ScrollableResult {
	int getTotalRows() throws Exception;

	boolean isNullAt(int index) throws Exception;

	int getCursorPosition() throws Exception;

	void setPosition(int position) throws Exception;

	int getMaxRows() throws Exception;

	boolean isAfterLast() throws Exception;

	boolean isBeforeFirst() throws Exception;

	boolean isLast();
}
