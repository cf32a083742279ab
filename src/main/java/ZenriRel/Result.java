package ZenriRel;

// A cursor over result rows; the many names of a member map onto each other so each implementer gives only its own set.
public interface Result {
	FieldMetadata[] getColumns() throws Exception;

	default FieldMetadata[] getFields() throws Exception {
		return getColumns();
	}

	default boolean next() throws Exception {
		return seek(getIndex() + 1);
	}

	default int getIndex() throws Exception {
		throw new IllegalStateException(getClass().getName() + " does not track its row position.");
	}

	default boolean previous() throws Exception {
		int index = getIndex();
		return index > 0 && seek(index - 1);
	}

	default boolean moveTo(int row) throws Exception {
		return seek(row);
	}

	default boolean seek(int row) throws Exception {
		if (row < 0)
			return false;
		reset();
		for (int i = 0; i <= row; i++) {
			if (!next())
				return false;
		}
		return true;
	}

	default void reset() throws Exception {
		moveTo(-1);
	}

	default void close() throws Exception {
		reset();
	}

	default boolean hasRows() throws Exception {
		return getRowCount() != 0;
	}

	default boolean isAtEnd() throws Exception {
		return !hasRows();
	}

	default boolean isDone() throws Exception {
		return isAtEnd();
	}

	default boolean isBeforeStart() throws Exception {
		return getIndex() < 0;
	}

	default boolean isValid() throws Exception {
		return !isBeforeStart() && !isAtEnd();
	}

	default boolean isValidPosition(int position) throws Exception {
		int count = getRowCount();
		return position >= 0 && (count < 0 || position < count);
	}

	default Object getValue(int column) throws Exception {
		return getCell(column);
	}

	default Object getCell(int column) throws Exception {
		return getObject(column);
	}

	default Object getObject(int column) throws Exception {
		return getValue(column, getColumns()[column].getLength());
	}

	default Object getValue(int column, int sqlType) throws Exception {
		return getConverted(column, sqlType);
	}

	default Object getConverted(int column, int sqlType) throws Exception {
		return getValue(column);
	}

	default Object getValueAt(int column, int row) throws Exception {
		return moveTo(row) ? getValue(column) : null;
	}

	default Object getCellAt(int column, int row) throws Exception {
		return getValueAt(column, row);
	}

	default int getCount() {
		try {
			return getRowCount();
		} catch (Exception e) {
			return -1;
		}
	}

	default int getRowCount() throws Exception {
		return getTotalRows();
	}

	default int getTotalRows() throws Exception {
		return getCount();
	}

	default int getColumnCount() {
		return getRowLength();
	}

	default int getRowLength() {
		try {
			return getColumns().length;
		} catch (Exception e) {
			return 0;
		}
	}

	default void setHandler(ResultHandler handler) {
		setListener(handler);
	}

	default void setListener(ResultHandler handler) {
	}

	default void setCallback(ThrowingConsumer callback) {
		setListener(callback);
	}

	default void setListener(ThrowingConsumer callback) {
	}
}
