package ZenriRel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

// One HTTP exchange for a RequestInfo: sends the body through RequestRunner, collects the response and hands its text to a parser step.
public class BaseEdiHandler {
    protected final RequestInfo request;
    protected ExecutableStep parser;
    protected Exception error;
    private boolean failOnHttpError;
    private Hashtable<String, String[]> errorPaths;
    protected final ByteAccumulator output = new ByteAccumulator();
    private int limit = Integer.MAX_VALUE;
    private byte[] requestBody;
    private Charset charset = StandardCharsets.UTF_8;

    public BaseEdiHandler(RequestInfo request) throws ParseException {
        this(null, request, null, true);
    }

    public BaseEdiHandler(ConnectionConfig context, RequestInfo request, ExecutableStep parser, boolean failOnHttpError) {
        this.request = request;
        this.parser = parser;
        this.failOnHttpError = failOnHttpError;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setParser(ExecutableStep parser) {
        this.parser = parser;
    }

    public void addHeader(String name, String value) {
        request.setHeader(name, value);
    }

    public void setTarget(String url) {
        request.setUrl(url);
    }

    public void setFlag(boolean failOnHttpError) {
        this.failOnHttpError = failOnHttpError;
    }

    public void setPaths(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    public void setRequestBody(String body) {
        this.requestBody = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public void setRequestBody(byte[] body) {
        this.requestBody = body;
    }

    public void onHeader(String name, String value) {
        if (Strings.equalsIgnoreCase(name, "Content-Type") && value != null) {
            int at = value.toLowerCase().indexOf("charset=");
            if (at >= 0) {
                String name2 = value.substring(at + 8).replace("\"", "").split(";")[0].trim();
                try {
                    charset = Charset.forName(name2);
                } catch (Exception e) {
                    charset = StandardCharsets.UTF_8;
                }
            }
        }
    }

    public void onData(int type, long offset, int length, byte[] chunk) {
        if (type == 1) {
            output.append(chunk, 0, chunk.length);
        }
    }

    public void onEnd(int type) {
    }

    public void characters(char[] chars, int start, int length) throws Exception {
        if (parser != null) {
            parser.characters(chars, start, length);
        }
    }

    public void send() throws ApiException3 {
        output.reset();
        int status = RequestRunner.exchange(request, requestBody, this);
        String text = new String(output.toByteArray(), charset);
        if (status >= 400 && failOnHttpError) {
            if (errorPaths != null) {
                WriterBase faults = new WriterBase(errorPaths);
                faults.appendTo(new StringBuilder(), text);
                if (faults.hasErrors()) {
                    throw (ApiException3) faults.getErrors().get(0);
                }
            }
            java.util.regex.Matcher fault = java.util.regex.Pattern.compile("<faultstring>([^<]*)</faultstring>").matcher(text);
            if (fault.find()) {
                throw MessageCatalog2.dataSourceException("{0}", Strings.unescape(fault.group(1)));
            }
            throw MessageCatalog2.dataSourceException("HTTP error {0}: {1}", String.valueOf(status), text.trim());
        }
        try {
            if (parser != null) {
                parser.reset();
            }
            char[] chars = text.toCharArray();
            characters(chars, 0, chars.length);
            if (parser != null) {
                parser.finish();
            }
        } catch (ApiException3 e) {
            throw e;
        } catch (Exception e) {
            throw RteExceptions.dataSourceException(e);
        }
        if (error != null) {
            throw error instanceof ApiException3 ? (ApiException3) error : RteExceptions.dataSourceException(error);
        }
    }

    public void close() {
        output.reset();
        requestBody = null;
    }
}
