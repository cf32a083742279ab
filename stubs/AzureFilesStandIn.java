// Stand-in for the Azure Files REST service (https://ACCOUNT.file.core.windows.net) on 127.0.0.1, for the tests of
// AzureFileConnection where no Azure storage account can be reached. JDK only; one file, started with
//   java stubs/AzureFilesStandIn.java PORT [TOKEN] [SHARES]
// PORT 0 takes a free port; it prints "listening on http://127.0.0.1:PORT". Requests must carry x-ms-version and
// "Authorization: Bearer TOKEN" (default "standin-token") with "x-ms-file-request-intent: backup", as Azure Files asks
// of OAuth callers; SHARES (comma separated, default "share") exist from the start. Kept in memory: directories
// (PUT ?restype=directory), files (PUT with x-ms-type: file and x-ms-content-length, zero filled), Put Range
// (PUT ?comp=range, x-ms-write update|clear, x-ms-range or Range bytes=a-b), Get File (whole or a range), Get File
// Properties (HEAD) and Delete File, with Azure's XML error bodies and x-ms-error-code headers.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AzureFilesStandIn {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final String token;
    private final Set<String> shares = ConcurrentHashMap.newKeySet();
    private final Set<String> directories = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    AzureFilesStandIn(String token, String shareList) {
        this.token = token;
        for (String s : shareList.split(",")) {
            if (!s.trim().isEmpty()) {
                shares.add(s.trim());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AzureFilesStandIn standIn = new AzureFilesStandIn(args.length > 1 ? args[1] : "standin-token", args.length > 2 ? args[2] : "share");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private static final class Failure extends Exception {
        final int status;
        final String code;
        final String header;

        Failure(int status, String code, String message, String header) {
            super(message);
            this.status = status;
            this.code = code;
            this.header = header;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            authorize(ex);
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String[] parts = path.replaceAll("^/+|/+$", "").split("/", 2);
            if (parts[0].isEmpty() || !shares.contains(parts[0])) {
                throw new Failure(404, "ShareNotFound", "The specified share does not exist.", null);
            }
            if (parts.length < 2) {
                throw new Failure(400, "UnsupportedHttpVerb", "Share operations are not served by this stand-in.", null);
            }
            String key = parts[0] + "/" + parts[1];
            switch (ex.getRequestMethod()) {
                case "PUT":
                    put(ex, key, query, body);
                    break;
                case "GET":
                case "HEAD":
                    get(ex, key);
                    break;
                case "DELETE":
                    if (files.remove(key) == null) {
                        throw new Failure(404, "ResourceNotFound", "The specified resource does not exist.", null);
                    }
                    send(ex, 202, new byte[0], null);
                    break;
                default:
                    throw new Failure(405, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.", null);
            }
        } catch (Failure f) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>").append(f.code)
                    .append("</Code><Message>").append(f.getMessage()).append("</Message>");
            if (f.header != null) {
                xml.append("<HeaderName>").append(f.header).append("</HeaderName>");
            }
            xml.append("</Error>");
            ex.getResponseHeaders().set("x-ms-error-code", f.code);
            send(ex, f.status, "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : xml.toString().getBytes(StandardCharsets.UTF_8), "application/xml");
        } catch (RuntimeException e) {
            send(ex, 500, ("<Error><Code>InternalError</Code><Message>" + e + "</Message></Error>").getBytes(StandardCharsets.UTF_8), "application/xml");
        }
    }

    private void authorize(HttpExchange ex) throws Failure {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.equals("Bearer " + token)) {
            throw new Failure(403, "AuthenticationFailed", "Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.", null);
        }
        if (!"backup".equals(ex.getRequestHeaders().getFirst("x-ms-file-request-intent"))) {
            throw new Failure(400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified.", "x-ms-file-request-intent");
        }
        if (ex.getRequestHeaders().getFirst("x-ms-version") == null) {
            throw new Failure(400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified.", "x-ms-version");
        }
    }

    private void put(HttpExchange ex, String key, Map<String, String> query, byte[] body) throws Failure, IOException {
        String parent = key.substring(0, key.lastIndexOf('/') < 0 ? 0 : key.lastIndexOf('/'));
        if (parent.contains("/") && !directories.contains(parent)) {
            throw new Failure(404, "ParentNotFound", "The specified parent path does not exist.", null);
        }
        if ("directory".equals(query.get("restype"))) {
            if (!directories.add(key)) {
                throw new Failure(409, "ResourceAlreadyExists", "The specified resource already exists.", null);
            }
            send(ex, 201, new byte[0], null);
        } else if ("range".equals(query.get("comp"))) {
            byte[] file = files.get(key);
            if (file == null) {
                throw new Failure(404, "ResourceNotFound", "The specified resource does not exist.", null);
            }
            String range = header(ex, "x-ms-range", header(ex, "Range", ""));
            Matcher m = RANGE.matcher(range);
            if (!m.matches() || m.group(2).isEmpty()) {
                throw new Failure(400, "InvalidHeaderValue", "The value for one of the HTTP headers is not in the correct format.", "x-ms-range");
            }
            long start = Long.parseLong(m.group(1));
            long end = Long.parseLong(m.group(2));
            if (end < start || end >= file.length) {
                throw new Failure(416, "InvalidRange", "The range specified is invalid for the current size of the resource.", null);
            }
            String write = header(ex, "x-ms-write", "");
            if (write.equals("update")) {
                if (body.length != end - start + 1) {
                    throw new Failure(400, "InvalidHeaderValue", "The range length does not match the body length.", "Content-Length");
                }
                System.arraycopy(body, 0, file, (int) start, body.length);
            } else if (write.equals("clear")) {
                java.util.Arrays.fill(file, (int) start, (int) end + 1, (byte) 0);
            } else {
                throw new Failure(400, "InvalidHeaderValue", "The value for one of the HTTP headers is not in the correct format.", "x-ms-write");
            }
            send(ex, 201, new byte[0], null);
        } else {
            if (!"file".equalsIgnoreCase(header(ex, "x-ms-type", ""))) {
                throw new Failure(400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified.", "x-ms-type");
            }
            String length = header(ex, "x-ms-content-length", null);
            if (length == null) {
                throw new Failure(400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified.", "x-ms-content-length");
            }
            files.put(key, new byte[Integer.parseInt(length.trim())]);
            send(ex, 201, new byte[0], null);
        }
    }

    private void get(HttpExchange ex, String key) throws Failure, IOException {
        byte[] file = files.get(key);
        if (file == null) {
            throw new Failure(404, "ResourceNotFound", "The specified resource does not exist.", null);
        }
        ex.getResponseHeaders().set("x-ms-type", "File");
        ex.getResponseHeaders().set("x-ms-content-length", String.valueOf(file.length));
        String range = header(ex, "x-ms-range", header(ex, "Range", ""));
        Matcher m = RANGE.matcher(range);
        if (m.matches()) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
            if (start >= file.length) {
                throw new Failure(416, "InvalidRange", "The range specified is invalid for the current size of the resource.", null);
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
            send(ex, 206, java.util.Arrays.copyOfRange(file, start, end + 1), "application/octet-stream");
        } else {
            send(ex, 200, file, "application/octet-stream");
        }
    }

    private static String header(HttpExchange ex, String name, String def) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? def : v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                out.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.getResponseHeaders().set("x-ms-request-id", java.util.UUID.randomUUID().toString());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
