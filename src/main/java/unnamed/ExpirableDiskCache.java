/*
 * Stores strings as files in a cache subfolder, one per key. A sibling key.expiry file can hold
 * the absolute expiry time in milliseconds. initFromContext must run before any get or put, since
 * it sets the folder. get returns the text whether or not it has expired.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/**
 * Strings kept on disk under the cache directory, one file per key; an entry put with an expiry
 * keeps a second file holding the time it goes stale. isExpired answers whether a key has gone
 * stale, which is how NovelSource asks for a fresh fetch.
 */
public class ExpirableDiskCache {
    private static final ExpirableDiskCache INSTANCE = new ExpirableDiskCache();
    private File dir;

    public static ExpirableDiskCache getInstance() {
        return INSTANCE;
    }

    public void initFromContext(Context context, long maxSize) {
        dir = new File(context.getCacheDir(), "expirable");
        dir.mkdirs();
    }

    public <T> T get(String key, Class<T> type) throws IOException {
        File file = new File(dir, key);
        return file.exists() ? type.cast(Okio.buffer(Okio.source(file)).readUtf8()) : null;
    }

    public boolean isExpired(String key) throws IOException {
        File expiry = new File(dir, key + ".expiry");
        // A key without an expiry file, whether stored with put or never stored, never counts as
        // expired.
        return expiry.exists() && Long.parseLong(Okio.buffer(Okio.source(expiry)).readUtf8()) < System.currentTimeMillis();
    }

    public void put(String key, String value) throws IOException {
        write(new File(dir, key), value);
        // Removing the old expiry file keeps a plain put from inheriting an earlier deadline.
        new File(dir, key + ".expiry").delete();
    }

    public void putWithExpiry(String key, String value, long ms) throws IOException {
        write(new File(dir, key), value);
        // Example: ms of 60000 written at time T stores T+60000, so isExpired turns true one
        // minute later.
        write(new File(dir, key + ".expiry"), String.valueOf(System.currentTimeMillis() + ms));
    }

    private static void write(File file, String text) throws IOException {
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        sink.writeUtf8(text);
        sink.close();
    }
}
