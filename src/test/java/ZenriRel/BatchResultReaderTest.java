package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BatchResultReaderTest {
    private HttpsServer server;
    private SSLSocketFactory previous;
    private final AtomicReference<String> path = new AtomicReference<>();
    private String reply;

    @BeforeEach
    void start() throws Exception {
        Path store = Files.createTempDirectory("batchresult").resolve("key.p12");
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "k",
            "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
            "-keystore", store.toString(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("k", keys.getCertificate("k"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext serverSide = SSLContext.getInstance("TLS");
        serverSide.init(keyManagers.getKeyManagers(), null, null);
        SSLContext clientSide = SSLContext.getInstance("TLS");
        clientSide.init(null, trustManagers.getTrustManagers(), null);
        previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSide.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSide));
        server.createContext("/services/async/67.0/job/", exchange -> {
            path.set(exchange.getRequestURI().getPath());
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }

    private ConfigMap[] read(String contentType) throws Exception {
        ConnectionContext options = new ConnectionContext("Salesforce");
        options.setProperty("_serverurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/67.0");
        options.setProperty("_sessionid", "SESSION");
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        ConfigMap settings = new ConfigMap();
        settings.put("jobid", "J1");
        settings.put("batchid", "B1");
        settings.put("contenttype", contentType);
        return request.execute(new BatchResultReader(), settings);
    }

    @Test
    void xmlResultsGiveOneRowPerRecordWithItsErrors() throws Exception {
        reply = "<results xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><result><id>001A</id><success>true</success>"
            + "<created>true</created></result><result><id/><success>false</success><created>false</created><errors>"
            + "<message>Name missing</message><statusCode>REQUIRED_FIELD_MISSING</statusCode></errors></result></results>";
        ConfigMap[] rows = read("XML");

        assertEquals("/services/async/67.0/job/J1/batch/B1/result", path.get());
        assertEquals(2, rows.length);
        assertEquals("001A", rows[0].get("id"));
        assertEquals("false", rows[1].get("success"));
        assertEquals("REQUIRED_FIELD_MISSING", rows[1].getAt("errors.statuscode", 0));
    }

    @Test
    void csvResultsSplitTheErrorIntoCodeAndMessage() throws Exception {
        reply = "\"Id\",\"Success\",\"Created\",\"Error\"\n\"001A\",\"true\",\"true\",\"\"\n"
            + "\"\",\"false\",\"false\",\"REQUIRED_FIELD_MISSING:Required fields are missing: [Name]:Name --\"\n";
        ConfigMap[] rows = read("CSV");

        assertEquals(2, rows.length);
        assertEquals("001A", rows[0].get("id"));
        assertEquals(0, rows[0].count("errors.statusCode"));
        assertEquals("false", rows[1].get("success"));
        assertEquals("REQUIRED_FIELD_MISSING", rows[1].getAt("errors.statusCode", 0));
        assertEquals("Required fields are missing: [Name]:Name --", rows[1].getAt("errors.message", 0));
    }
}
