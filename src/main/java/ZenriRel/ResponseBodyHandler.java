/*
 * Turns a response body into parsed records. The first Content-Type header picks an XML or CSV
 * parser and whether the body is zipped. Plain bodies go straight to the base data handling.
 * Zipped bodies are collected whole and, when the body ends, handed to a MimeMessageBuilder that
 * has this object as its writer, so chunks written to it reach the base onData through writeChunk.
 * Only the first error is kept, and finishParsing must be called after the body so the parser can
 * finish.
 */
package ZenriRel;

class ResponseBodyHandler extends BaseEdiHandler implements StreamWriter {

    private final ApiRequest config;

    private String contentFormat;

    private boolean zipped = false;

    private ByteAccumulator byteBuffer;

    public ResponseBodyHandler(ApiRequest c, RequestInfo info) throws ApiException3 {
        super(c, info, null, true);
        this.config = c;
    }

    @Override
    public void onHeader(String name, String value) {
        super.onHeader(name, value);
        // Only the first Content-Type is used, because contentFormat is set once. Any value
        // containing "xml" chooses XML and anything else chooses CSV, so "text/csv" gives CSV, not
        // zipped.
        if (Strings.equalsIgnoreCase(name, "Content-Type") && Strings.isEmpty(contentFormat)) {
            contentFormat = Strings.containsIgnoreCase(value, "xml", true) ? "xml" : "csv";
            zipped = Strings.containsIgnoreCase(value, "zip", true);
            createParser();
        }
    }

    @Override
    public void onData(int type, long offset, int length, byte[] chunk) {
        // zipped bodies are collected whole and only parsed once the body has ended
        if (type == 1 && zipped && error == null) {
            if (byteBuffer == null) {
                byteBuffer = new ByteAccumulator();
            }
            try {
                byteBuffer.append(chunk, 0, chunk.length);
            } catch (Exception e) {
                recordError(e);
            }
            return;
        }
        super.onData(type, offset, length, chunk);
    }

    @Override
    public void onEnd(int type) {
        // Acts only at the end of a type 1 body with collected bytes and no recorded error.
        if (type != 1 || error != null || byteBuffer == null || byteBuffer.size() == 0) {
            return;
        }
        try {
            MimeMessageBuilder msg = new MimeMessageBuilder(this);
            msg.addOption("WriteToProgressEvent=True");
            msg.setContent(byteBuffer.toByteArray());
            // Clearing the buffer first releases the bytes, and a repeated onEnd then returns
            // early.
            byteBuffer = null;
            msg.flush();

            // clear the name of every attachment
            for(int i=0; i<msg.getAttachmentCount(); i++) {
                msg.setAttachmentName(i, "");
            }
            msg.setSubject("request.txt");
        } catch (Exception e) {
            recordError(e);
        }
    }

    public void finishParsing() throws ApiException3 {
        // There is no parser when no Content-Type arrived or parser creation failed, so there is
        // nothing to finish.
        if (parser == null) {
            return;
        }
        try {
            parser.finish();
        } catch (Exception e) {
            throw RteExceptions.dataSourceException(e);
        }
    }

    @Override
    public void characters(char[] data, int pointer, int length)throws Exception {
        // Fails when createParser never set a parser.
        if (parser == null) {
            throw MessageCatalog2.dataSourceException("There was an issue during the initialization of the parser.");
        }
        super.characters(data, pointer, length);
    }

    @Override
    public void writeChunk(byte[] value, String fileName, long fileLength, int flags) {
        // After an error, written chunks are dropped.
        if (error != null) {
            return;
        }
        // Passes the whole array as a type 1 chunk, with offset and length 0.
        super.onData(1, 0, 0, value);
    }

    @Override
    public void writeFlags(int flags, boolean[] continuations) {
    }

    @Override
    public void writeIndex(int level) {
    }

    @Override
    public void writeRange(String name, int level, int id, String path, boolean[] continuations) {
    }

    @Override
    public void writeNames(String[] values, boolean[] continuations) {
    }

    @Override
    public void writeIndexedNames(int flags, String[] names) {
    }

    private void createParser() {
        try {
            // Without a format nothing is built, and an existing parser is kept, so at most one
            // parser is created.
            if (Strings.isEmpty(contentFormat) || parser != null) {
                return;
            } else if (Strings.equalsIgnoreCase(contentFormat, "xml")) {
                DeployRequest msgReq = new DeployRequest(config);
                msgReq.setRecordPath("/sObjects/sObject");
                msgReq.setStrict(false);
                setParser(msgReq);
            } else {
                CsvResultReader csv = new CsvResultReader(config);
                csv.setHeader(false);
                setParser(csv);
            }
        } catch (Exception ex) {
            recordError(ex);
        }
    }

    private void recordError(Exception ex) {
        // Keeps the first error so later failures don't hide its cause.
        if (error == null) {
            error = RteExceptions.dataSourceException(ex);
        }
    }
}
