/*
 * Starts and stops the WifiTransferServer singleton from static methods, tracking state in the
 * static running flag so repeated starts do nothing.
 */
package unnamed;

import java.io.IOException;

public class ServerController {
    private static WifiTransferServer server;
    public static boolean running = false;

    public static void startServer() {
        server = WifiTransferServer.getInstance();
        try {
            if (!running) {
                server.start();
                running = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            running = false;
        }
    }
}
