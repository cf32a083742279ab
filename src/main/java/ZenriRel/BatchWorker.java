package ZenriRel;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

// Download worker of a bulk query: takes result urls from the buffer, saves each result to a temp file and emits a row with its filename and batch id.
class BatchWorker implements Callback {
    private final int index;
    private final ResultBuffer results;
    private final String pkChunkSize;
    private final FileTracker files;

    public BatchWorker(int index, ResultBuffer results, String pkChunkSize, FileTracker files) {
        this.index = index;
        this.results = results;
        this.pkChunkSize = pkChunkSize;
        this.files = files;
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3 {
        String entry;
        while ((entry = results.take()) != null) {
            String[] parts = entry.split("\\|", 3);
            String batchId = parts[0];
            String fname = Strings.combinePath(files.getTempDirectory(), batchId + "-" + parts[1] + "-" + index + ".csv");
            OutputStream out = files.openOutput(request, fname);
            if (out == null) {
                return;
            }
            try {
                RequestInfo rq = SoapRequestFactory.newXmlRequest(request, parts[2], null, request.getConfig(), pkChunkSize);
                RequestRunner.prepare(rq, new FileStep(out)).send();
            } finally {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
            request.setProperty("filename", fname);
            request.setProperty("batchid", batchId);
            request.flush();
        }
    }

    @Override
    public String getOperationName() {
        return null;
    }

    static class FileStep implements ExecutableStep {
        private final Writer writer;

        FileStep(OutputStream out) {
            writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        }

        @Override
        public void reset() {
        }

        @Override
        public void characters(char[] chars, int start, int length) throws Exception {
            writer.write(chars, start, length);
        }

        @Override
        public void finish() throws Exception {
            writer.flush();
        }
    }
}
