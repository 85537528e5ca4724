package unnamed;

/**
 * Holds the NetConfig that App registers at start.
 */
public class RetrofitHolder {
    private static NetConfig config;

    public static void setConfig(NetConfig netConfig) {
        config = netConfig;
    }
}
