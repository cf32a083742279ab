package ZenriRel;

import java.util.Arrays;
import java.util.HashMap;

// The page a ResultPageQueue creates when none is free: pageSize rows of the queue's columns in one flat array.
class RecordFactory extends PooledRecord {

    private final String[] columnNames;
    private final int pageSize;
    private final int[] rowOffsets;
    private final String[] values;
    private int rows = 0;
    private boolean rowHasValues = false;

    RecordFactory(ResultPageQueue owner, String[] columnNames, HashMap<String, Integer> columnIndex, int pageSize, int[] rowOffsets) {
        this.columnNames = columnNames;
        this.pageSize = pageSize;
        this.rowOffsets = rowOffsets;
        this.values = new String[pageSize * columnNames.length];
    }

    @Override
    public void reset() {
        if (pageSize == 0) {
            return;
        }
        if (isFull()) {
            Arrays.fill(values, null);
            rows = 0;
            rowHasValues = false;
        }
        if (rows > 0 && !rowHasValues) {
            return;
        }
        int start = rowOffsets[rows];
        Arrays.fill(values, start, start + columnNames.length, null);
        rows++;
        rowHasValues = false;
    }

    @Override
    public int size() {
        return rowHasValues ? rows : Math.max(rows - 1, 0);
    }

    @Override
    public boolean isFull() {
        return rows >= pageSize && rowHasValues;
    }

    @Override
    public void setAt(int column, String value) throws ApiException3 {
        if (rows == 0) {
            throw new ApiException3("ResultPage", "A value was set before a row was started.");
        }
        if (column < 0 || column >= columnNames.length) {
            throw new ApiException3("ResultPage", "Column index " + column + " is outside the " + columnNames.length + " columns of the page.");
        }
        values[rowOffsets[rows - 1] + column] = value;
        rowHasValues = true;
    }
}
