/*
 * Holds process-wide static settings: a port that starts at 8080 and can be changed at runtime,
 * and a fixed table from file extension to Content-Type.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Port of the Wi-Fi transfer server and the mime types of the static files it serves.
 */
public class ServerConfig {
    private static int port = 8080;

    /**
     * Keys are lowercase and have no leading dot, so lookups for "PNG" or ".png" find nothing.
     */
    public static final Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put("css", "text/css");
        mimeTypes.put("js", "application/javascript");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("ico", "image/x-icon");
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int newPort) {
        // Any int is stored; callers that read getPort afterwards get the new value.
        port = newPort;
    }
}
