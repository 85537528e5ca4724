/*
 * Converts text between Simplified and Traditional Chinese through the ChineseConverter obtained
 * with the context held by AppConfig. Each method passes true to convert for Traditional and false
 * for Simplified. The private constructor leaves INSTANCE as the only object, and both methods
 * throw on a null argument or a null conversion result.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LangHelper {
    public static final LangHelper INSTANCE = new LangHelper();

    private LangHelper() {}

    public final String toTraditional(String str) {
        Intrinsics.checkParameterIsNotNull(str, "str");
        ChineseConverter instance = ChineseConverter.getInstance(AppConfig.INSTANCE.getCtx());
        String convert = instance.convert(str, true);
        Intrinsics.checkExpressionValueIsNotNull(convert, "LangUtils.getInstance(CE…Ctx()).convert(str, true)");
        return convert;
    }

    public final String toSimplified(String str) {
        Intrinsics.checkParameterIsNotNull(str, "str");

        ChineseConverter instance = ChineseConverter.getInstance(AppConfig.INSTANCE.getCtx());
        String convert = instance.convert(str, false);
        Intrinsics.checkExpressionValueIsNotNull(convert, "LangUtils.getInstance(CE…tx()).convert(str, false)");
        return convert;
    }
}
