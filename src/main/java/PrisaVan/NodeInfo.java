package PrisaVan;

import java.net.InetAddress;

/**
 * Identifies the machine the driver runs on.
 */
public class NodeInfo {
    public static String getNodeId() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }
}
