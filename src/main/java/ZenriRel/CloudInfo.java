package ZenriRel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Reads the EC2 instance id from the instance metadata service once; empty when not running on EC2.
public class CloudInfo {
    private static final String METADATA_URL = "http://169.254.169.254/latest/meta-data/instance-id";
    private static String instanceId;

    public static synchronized String getInstanceId() {
        if (instanceId == null) {
            instanceId = fetch();
        }
        return instanceId;
    }

    private static String fetch() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(METADATA_URL).openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            if (conn.getResponseCode() != 200) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
