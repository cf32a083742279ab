package ZenriRel;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

// Identifies the machine the driver runs on: a node id is the first 8 hex digits of the SHA-1 of a host or instance name.
public class NodeInfo {
    private static String nodeId;

    public static synchronized String getNodeId() {
        if (nodeId == null) {
            try {
                nodeId = toNodeId(InetAddress.getLocalHost().getHostName());
            } catch (Exception e) {
                return null;
            }
        }
        return nodeId;
    }

    public static String toNodeId(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
            return StringUtil2.toHex(Arrays.copyOf(digest, 4));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
