/*
 * Holds one static slot: the last setConfig call wins, and getConfig returns null before any call.
 */
package unnamed;

/**
 * The NetConfig that App registers at start for every API client.
 */
public class RetrofitHolder {
    private static NetConfig config;

    public static void setConfig(NetConfig netConfig) {
        config = netConfig;
    }

    public static NetConfig getConfig() {
        return config;
    }
}
