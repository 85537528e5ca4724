/*
 * Keeps a static LruCache that holds at most one bitmap, along with a two-value State enum.
 */
package com.fenbetec.reader.blurbehind;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BlurBehind {

    private static final LruCache<String,Bitmap> sCache = new LruCache<>(1);

    enum State {
        READY, EXECUTING
    }
}
