package unnamed;

/**
 * Singleton exposing the default cover resource id from CoverConstants.
 */
public final class CoverDefault {

    public static final CoverDefault instance = new CoverDefault();

    private static final int coverDefault = CoverConstants.Cover.cover_default;

    private CoverDefault() {
    }

    public final int getCoverDefault() {
        return coverDefault;
    }
}
