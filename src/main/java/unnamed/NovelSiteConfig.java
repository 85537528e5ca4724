/*
 * Holds an OkHttpClient in a public field, which stays null until something assigns it.
 */
package unnamed;

import okhttp3.OkHttpClient;

/**
 * Plain holder with one public field and no behavior.
 */
public class NovelSiteConfig {

    public OkHttpClient httpClient;
}
