package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * The short name of Kotlin's Intrinsics that the decompiled classes call; each member hands on.
 */
public final class bcx {
    private bcx() {
    }

    public static boolean l(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void f(Object value, String paramName) {
        Intrinsics.checkParameterIsNotNull(value, paramName);
    }

    public static void e(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }
}
