package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CloudInfoTest {

    @Test
    void instanceIdIsReadOnceFromTheMetadataUrlSetting() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] calls = new int[1];
        server.createContext("/latest/meta-data/instance-id", exchange -> {
            calls[0]++;
            byte[] body = " i-0abc123 \n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String previous = System.setProperty("ZenriRel.Ec2MetadataUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/latest/meta-data/instance-id");
        try {
            assertEquals("i-0abc123", CloudInfo.getInstanceId());
            assertEquals("i-0abc123", CloudInfo.getInstanceId());
            assertEquals(1, calls[0]);
        } finally {
            server.stop(0);
            if (previous == null) {
                System.clearProperty("ZenriRel.Ec2MetadataUrl");
            } else {
                System.setProperty("ZenriRel.Ec2MetadataUrl", previous);
            }
        }
    }
}
