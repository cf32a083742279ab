package ZenriRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

// Parses an XML response: each element at a record path becomes a row of the request, its nested elements the row's values.
public class DeployRequest implements ExecutableStep {
    public Exception error;
    private final ConnectionConfig request;
    private final List<String> recordPaths = new ArrayList<String>();
    private final StringBuilder body = new StringBuilder();
    private Hashtable mappings;
    private Listener listener;
    private BatchListener handler;
    private ErrorRecordingWriter faultWriter;
    private boolean strict = true;
    private boolean includeDetails;
    private boolean completed;

    public DeployRequest(ConnectionConfig request) {
        this.request = request;
    }

    public void setRecordPath(String path) {
        this.recordPaths.clear();
        addPath(path);
    }

    public void setPaths(List<String> paths) {
        this.recordPaths.clear();
        if (paths != null) {
            for (String path : paths) {
                addPath(path);
            }
        }
    }

    private void addPath(String path) {
        if (path == null)
            return;
        String p = path.trim();
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        if (!p.isEmpty())
            this.recordPaths.add(p.toLowerCase());
    }

    public void setMappings(Hashtable mappings) {
        this.mappings = mappings;
    }

    public void setIncludeDetails(boolean includeDetails) {
        this.includeDetails = includeDetails;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setHandler(BatchListener handler) {
        this.handler = handler;
    }

    public void setFaultWriter(ErrorRecordingWriter faultWriter) {
        this.faultWriter = faultWriter;
    }

    public void characters(char[] chars, int start, int length) {
        body.append(chars, start, length);
    }

    public void reset() {
        body.setLength(0);
        error = null;
        completed = false;
    }

    public void finish() throws ApiException3 {
        complete();
    }

    public void parseResponse() throws ApiException3 {
        complete();
    }

    public void complete() throws ApiException3 {
        if (completed)
            return;
        completed = true;
        String text = body.toString();
        if (faultWriter != null)
            faultWriter.appendTo(new StringBuilder(), text);
        if (error != null)
            throw ErrorFactory2.wrap(error);
        if (text.trim().isEmpty())
            return;
        try {
            parse(text);
        } catch (XMLStreamException e) {
            if (strict)
                throw ErrorFactory2.wrap(e);
        }
        if (listener != null && request instanceof ApiRequest)
            listener.onFinish((ApiRequest) request);
    }

    public void close() {
        body.setLength(0);
    }

    private void parse(String text) throws XMLStreamException, ApiException3 {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(text));
        List<String> stack = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        String recordPath = null;
        boolean leaf = false;
        try {
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    stack.add(reader.getLocalName());
                    String path = pathOf(stack);
                    if (recordPath == null && isRecordPath(path, stack.size())) {
                        recordPath = path;
                        request.getValues().reset(null);
                    }
                    value.setLength(0);
                    leaf = true;
                } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                    value.append(reader.getText());
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    String path = pathOf(stack);
                    if (recordPath != null && path.equalsIgnoreCase(recordPath)) {
                        emitRecord();
                        recordPath = null;
                    } else if (recordPath != null && leaf) {
                        String name = nameOf(path, recordPath);
                        if (name != null)
                            request.getValues().add(name, value.toString());
                    }
                    stack.remove(stack.size() - 1);
                    value.setLength(0);
                    leaf = false;
                }
            }
        } finally {
            reader.close();
        }
    }

    private boolean isRecordPath(String path, int depth) {
        if (recordPaths.isEmpty())
            return depth == 1;
        return recordPaths.contains(path.toLowerCase());
    }

    private String nameOf(String path, String recordPath) {
        if (mappings != null) {
            for (Object key : mappings.keySet()) {
                if (key instanceof String && ((String) key).replaceAll("/+$", "").equalsIgnoreCase(path))
                    return String.valueOf(mappings.get(key));
            }
        }
        String relative = path.substring(recordPath.length() + 1);
        if (!includeDetails && (relative.equalsIgnoreCase("details") || relative.toLowerCase().startsWith("details/")))
            return null;
        return relative.replace('/', '.');
    }

    private void emitRecord() throws ApiException3 {
        if (request instanceof ApiRequest) {
            ApiRequest apiRequest = (ApiRequest) request;
            if (listener != null)
                listener.onRecord(apiRequest);
            if (handler != null)
                handler.onRequest(apiRequest);
        }
        request.nextRow();
    }

    private static String pathOf(List<String> stack) {
        StringBuilder sb = new StringBuilder();
        for (String name : stack) {
            sb.append('/').append(name);
        }
        return sb.toString();
    }
}
