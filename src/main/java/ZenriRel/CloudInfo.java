package ZenriRel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Reads the EC2 instance id once from the instance metadata URL given by the ZenriRel.Ec2MetadataUrl system property (this machine unless set); empty when nothing answers.
public class CloudInfo {
    private static final String METADATA_URL_PROPERTY = "ZenriRel.Ec2MetadataUrl";
    private static final String DEFAULT_METADATA_URL = "http://127.0.0.1/latest/meta-data/instance-id";
    private static String instanceId;

    public static synchronized String getInstanceId() {
        if (instanceId == null) {
            instanceId = fetch();
        }
        return instanceId;
    }

    static String metadataUrl() {
        return System.getProperty(METADATA_URL_PROPERTY, DEFAULT_METADATA_URL);
    }

    private static String fetch() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(metadataUrl()).openConnection();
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
