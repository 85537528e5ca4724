/*
 * Gives the drawable resource id of the default book cover through one shared instance.
 */
package unnamed;

import com.v3reader.book.R;

/**
 * Singleton exposing the default cover resource id.
 */
public final class CoverDefault {

    public static final CoverDefault instance = new CoverDefault();

    private static final int coverDefault = R.drawable.cover_default;

    private CoverDefault() {
    }

    public final int getCoverDefault() {
        return coverDefault;
    }
}
