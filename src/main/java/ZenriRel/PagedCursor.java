/*
 * Streams rows page by page: a delegate cursor holds one page at a time, and further pages come
 * from a source cursor when the current one runs out. next() asks the delegate first and only on
 * exhaustion calls advance(), which replays a page kept in the page buffer or pulls a new one
 * through fetchNext(). rowOffset sums the rows of pages already passed, so absolute indices given
 * to seek become page-relative ones.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public class PagedCursor extends DelegatingResultSet {
    /**
     * Keeps raw page objects in arrival order; consumed only grows until clear() resets it.
     */
    class PageBuffer {
        private List<Object> items;
        private int pageSize;
        private int consumed;

        public PageBuffer(int size) {
            pageSize = size;
            items = new ArrayList();
            consumed = 0;
        }

        public int getConsumed() {
            return consumed;
        }

        public void setSize(int size) {
            pageSize = size;
            advanceConsumed();
        }

        public int getPageSize() {
            return pageSize;
        }

        public void add(Object item) {
            items.add(item);
            advanceConsumed();
        }

        public Object get(int position) {
            return items.get(position);
        }

        public int count() {
            return items.size();
        }

        // Marks every page beyond the last pageSize entries as consumed.
        private void advanceConsumed() {
            if (pageSize <= 0)
                return;

            // Leaves consumed at the larger of its value and count() minus pageSize; with pageSize
            // 2, five entries and consumed 0 it ends at 3.
            for (int i = consumed; i < count() - pageSize; i++) {
                consumed = i + 1;
            }
        }

        public void clear() {
            items.clear();
            consumed = 0;
        }
    }

    private List<FetchCallback> callbacks;
    private PageBuffer pageBuffer;
    /**
     * Index into pageBuffer of the page now loaded in the delegate.
     */
    private int bufferIndex;
    /**
     * Rows in pages before the current one, so absolute index = rowOffset + delegate index.
     */
    private int rowOffset;
    private ResultCursor4 source;

    public PagedCursor(ConnectionSettings stmt, ResultCursor4 reader, AbstractResultCursor cursor) {
        super(stmt, cursor);
        source = reader;
        bufferIndex = 0;
        rowOffset = 0;
        callbacks = new ArrayList();
    }

    /**
     * A positive size replaces the buffer and stores the delegate's current page as entry 0, the
     * page that rewinds return to.
     */
    public void setPageSize(int size) throws Exception {
        if (size > 0) {
            ((AbstractResultCursor) delegate).setIgnoreErrors(true);
            pageBuffer = new PageBuffer(size);
            pageBuffer.add(((AbstractResultCursor) delegate).getRawObject());
        }
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next() ? true : advance();
    }

    @Override
    public boolean seek(int index) throws Exception {
        // Index -1 rewinds: with buffered pages it defers to isAfterLast, otherwise it succeeds
        // only while still on the first page.
        if (index == -1) {
            if (pageBuffer != null && pageBuffer.count() > 0)
                return isAfterLast();
            
            if (bufferIndex > 0)
                return false;

            rowOffset = 0;
            return delegate.seek(-1);
        }

        // Rows of passed pages are unreachable; with rowOffset 100 and a 50-row page the message
        // gives 100 to 149, while seek(105) becomes delegate.seek(5).
        if (index < rowOffset) {
            throw StatementErrors.create(ErrorCategory.CORE, "Index out of range: The index must be between {0} and {1}.", rowOffset, rowOffset + ((DelegatingResultSet)delegate).getRowCountHint() - 1);
        }

        index -= rowOffset;
        return delegate.seek(index);
    }

    public void addCallback(FetchCallback cb) {
        // Null and already registered callbacks are ignored, so each is notified once per fetch.
        if (cb != null && !callbacks.contains(cb))
            callbacks.add(cb);
    }

    @Override
    public void close() throws Exception {
        if (closed) 
            return;

        if (pageBuffer != null) {
            pageBuffer.clear();
        }

        callbacks.clear();
        bufferIndex = 0;
        rowOffset = 0;

        if (source != null) {
            try {
                // A failure closing the source is only logged, so super.close() still runs.
                source.close();
            } catch (Exception ex) {
                if (connection != null) connection.log(1, LogCategory.MESSAGES.getString("Warning"), Strings.messageOf(ex));
            }
        }

        super.close();
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public FieldMetadata[] getColumns() throws Exception {
        return delegate.getColumns();
    }

    @Override
    public int getTotalRows() throws Exception {
        return rowOffset + ((AbstractResultCursor) delegate).getTotalRows();
    }

    @Override
    public boolean isNullAt(int index) throws Exception {
        // Indices from -1 up to, but excluding, the current page's row count hint reposition the
        // delegate and report true.
        if (index >= -1 && index < getCursorPosition()) {
            delegate.seek(index);
            return true;
        }

        return false;
    }

    @Override
    public int getCursorPosition() throws Exception {
        return ((AbstractResultCursor) delegate).getRowCountHint();
    }

    @Override
    public void setPosition(int size) throws Exception {
        // Changing the buffer's page size can at once mark more leading pages as consumed.
        if (pageBuffer != null)
            pageBuffer.setSize(size);
    }

    @Override
    public int getMaxRows() throws Exception {
        return pageBuffer == null ? 0 : pageBuffer.getPageSize();
    }

    @Override
    public boolean isAfterLast() throws Exception {
        // Reloads the first buffered page and zeroes both counters, but only while nothing is
        // consumed.
        if (pageBuffer != null && pageBuffer.getConsumed() == 0) {
            Object element = pageBuffer.get(0);
            ((AbstractResultCursor) delegate).resetCursor(element);
            bufferIndex = 0;
            rowOffset = 0;
            return true;
        }

        return false;
    }

    @Override
    public boolean isBeforeFirst() throws Exception {
        // Moves forward a page as a side effect.
        return advance();
    }

    @Override
    public boolean isLast() {
        return true;
    }

    public ResultCursor4 getSource() {
        return source;
    }

    // Moves to the next buffered page or fetches a new one from the source.
    private boolean advance() throws Exception {
        // Incremented before either branch, so a failed fetch still leaves it one past the last
        // page.
        bufferIndex++;
        AbstractResultCursor rawSet = (AbstractResultCursor) delegate;

        if (pageBuffer != null && bufferIndex < pageBuffer.count()) {
            Object element = pageBuffer.get(bufferIndex);
            // The outgoing page's rows are added before switching, keeping rowOffset equal to the
            // rows before the new page.
            rowOffset += rawSet.getRowCountHint();
            rawSet.resetCursor(element);
            return delegate.next();
        }

        Object rawData = fetchNext();

        if (rawData == null) {
            return false;
        }

        rowOffset += rawSet.getRowCountHint();
        rawSet.loadRow(rawData);

        // A fetched page with no rows is skipped by recursing; only pages yielding a first row
        // enter the buffer.
        if (!rawSet.next()) {
            return advance();
        } else if (pageBuffer != null) {
            pageBuffer.add(((AbstractResultCursor) delegate).getRawObject());
        }

        return true;
    }

    private Object fetchNext() throws Exception {
        if (source == null) {
            return null;
        }

        try {
            if (!source.next()) 
                return null;

            // Callbacks run in registration order after the source moves, before its data is read.
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).onFetch(this);
            }

            // Schema sources supply their schema in place of rows as the page data.
            return source instanceof SchemaSource ? ((SchemaSource) source).getSchema() : source.getRows();
        } catch (Exception ex) {
            // The failure is logged when a connection exists, then rethrown wrapped.
            if (connection != null) {
                connection.log(0, LogCategory.FETCH_ERROR, ex);
            }

            throw StatementErrors.wrap(ex);
        }
    }
}
