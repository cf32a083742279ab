package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// The HTTP transport: sends a RequestInfo with the JDK's HttpURLConnection and streams the response into a handler.
public class RequestRunner {

    public static BaseEdiHandler prepare(RequestInfo request, ExecutableStep handler) throws ApiException3 {
        return new BaseEdiHandler(null, request, handler, true);
    }

    static int exchange(RequestInfo request, byte[] body, BaseEdiHandler sink) throws ApiException3 {
        if (Strings.isEmpty(request.getUrl())) {
            throw MessageCatalog2.dataSourceException("The request URL is missing.");
        }
        HttpURLConnection conn = null;
        try {
            String method = Strings.isEmpty(request.getMethod()) ? (body == null ? "GET" : "POST") : request.getMethod().toUpperCase();
            String url = request.getUrl();
            if (method.equals("PATCH")) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + "_HttpMethod=PATCH";
                method = "POST";
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(request.isFollowRedirects());
            int timeout = request.getProperties().getInt("timeout");
            if (timeout > 0) {
                conn.setConnectTimeout(timeout * 1000);
                conn.setReadTimeout(timeout * 1000);
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    sink.onHeader(header.getKey(), value);
                }
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    long offset = 0;
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        sink.onData(1, offset, n, Arrays.copyOf(buffer, n));
                        offset += n;
                    }
                }
            }
            sink.onEnd(1);
            return status;
        } catch (IOException e) {
            throw RteExceptions.httpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
