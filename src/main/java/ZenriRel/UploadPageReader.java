package ZenriRel;

import java.util.List;

/*
 * Used to read the result of an upload operation. 
 */
class UploadPageReader extends PagedResultReader {

    private BulkQueryReader paginator;
    private LimitedByteInputStream cursor;
    private int pageIndex = -1;

    public UploadPageReader(BindOptions Settings, ApiRequest req) {
        super(Settings, req);
    }

    /**
     * Keeps the reader and stream for nextPage; true only when "Uploaded" parses as true, false
     * when it is missing.
     */
    public boolean verifyUpload(ConfigMap Query, BulkQueryReader paginator, LimitedByteInputStream cursor) throws ApiException3 {
        this.paginator = paginator;
        this.cursor = cursor;
        
        BulkUploadCommand verify = new BulkUploadCommand();
        ConfigMap records = execute(verify, Query);
        return Strings.parseBoolean(records.getValue("Uploaded"), false);
    }

    // The first call remembers the position; later calls rewind the reader and the stream to it.
    @Override
    public List<ConfigMap> nextPage() throws Exception {
        if (pageIndex == -1) {
            // Ten rows fetched gives position 9; with none fetched it stays 0 instead of -1.
            pageIndex = Math.max(paginator.getRowsFetched() - 1, 0);
        } else {
            // The reader is moved back and emptied before the stream is reset, so the next page
            // starts again from the saved row.
            paginator.skipRows(pageIndex);
            paginator.discardBuffer(true);
            paginator.resetBatch();
            cursor.reset();
        }
        return super.nextPage();
    }

}
