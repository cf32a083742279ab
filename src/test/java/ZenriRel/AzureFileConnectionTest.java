package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AzureFileConnectionTest {
    private static final String TOKEN = "test-token";
    private static Process standIn;
    private static String endpoint;

    @BeforeAll
    static void startStandIn() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        standIn = new ProcessBuilder(java, "stubs" + File.separator + "AzureFilesStandIn.java", "0", TOKEN, "docs")
                .directory(root).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
        Pattern listening = Pattern.compile("listening on (http://127\\.0\\.0\\.1:\\d+)");
        String line;
        while ((line = out.readLine()) != null) {
            Matcher m = listening.matcher(line);
            if (m.find()) {
                endpoint = m.group(1);
                break;
            }
        }
        assertTrue(endpoint != null, "the Azure Files stand-in did not start");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    private static AzureFileConnection connect(String token) {
        AzureFileConnection conn = new AzureFileConnection(null, null);
        conn.setEndpoint(endpoint + "/");
        config(conn, "OAuthAccessToken=" + token);
        return conn;
    }

    private static String config(AzureFileConnection conn, String setting) {
        return conn.getProperty(PropertyAccessor.parse(setting));
    }

    private static void upload(AzureFileConnection conn, String path, byte[] data) {
        conn.addHeader("x-ms-type", "file");
        conn.addHeader("x-ms-content-length", String.valueOf(data.length));
        conn.executeRequest(endpoint + "/" + path, 5, new byte[0], 0, false);
        for (int offset = 0; offset < data.length; offset += conn.fragmentSize) {
            DataSource chunk = new DataSource();
            chunk.set(data, offset, Math.min(conn.fragmentSize, data.length - offset));
            conn.writeChunk(chunk, offset);
        }
    }

    @Test
    void uploadWritesTheFileInFourMegabyteRanges() throws Exception {
        byte[] data = new byte[5 * 1024 * 1024 + 17];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 4096);
        }
        AzureFileConnection conn = connect(TOKEN);
        upload(conn, "docs/report.bin", data);

        assertArrayEquals(data, stored("docs/report.bin"));
    }

    private static byte[] stored(String path) throws Exception {
        HttpResponse<byte[]> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(endpoint + "/" + path))
                .header("Authorization", "Bearer " + TOKEN).header("x-ms-file-request-intent", "backup")
                .header("x-ms-version", "2022-11-02").build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, stored.statusCode());
        return stored.body();
    }

    @Test
    void aSecondUploadOnTheConnectionWritesFromTheStartOfItsFile() throws Exception {
        AzureFileConnection conn = connect(TOKEN);
        upload(conn, "docs/first.txt", new byte[] { 1, 2, 3 });
        upload(conn, "docs/second.txt", new byte[] { 4, 5 });
        assertArrayEquals(new byte[] { 4, 5 }, stored("docs/second.txt"));
    }

    @Test
    void accountNameAndKeySignTheRequestWithSharedKey() {
        AzureFileConnection conn = new AzureFileConnection(null, null);
        conn.setEndpoint(endpoint + "/");
        config(conn, "AccountName=standin");
        config(conn, "AccountKey=c2VjcmV0");
        ApiException e = assertThrows(ApiException.class, () -> upload(conn, "docs/k.txt", new byte[] { 1 }));
        assertEquals(603, e.getErrorCode());
        assertTrue(config(conn, "LastStringToSign").endsWith("\n/standin/docs/k.txt"), config(conn, "LastStringToSign"));
    }

    @Test
    void rejectedCredentialsGiveTheServerErrorAsAuthenticationFailure() {
        AzureFileConnection conn = connect("wrong-token");
        ApiException e = assertThrows(ApiException.class, () -> upload(conn, "docs/x.txt", new byte[] { 1 }));
        assertEquals(603, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("Server Error [AuthenticationFailed]: Server failed to authenticate"), e.getMessage());
    }

    @Test
    void maxResultsOutsideOneToFiveThousandIsRefused() {
        AzureFileConnection conn = connect(TOKEN);
        config(conn, "MaxResults=5000");
        assertEquals("5000", config(conn, "MaxResults"));
        ApiException e = assertThrows(ApiException.class, () -> config(conn, "MaxResults=5001"));
        assertEquals(202, e.getErrorCode());
    }
}
