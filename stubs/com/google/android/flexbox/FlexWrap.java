/*
 * Stands in for Flexbox's FlexWrap (com.google.android.flexbox), not served by any registry here:
 * whether FlexboxLayout keeps its children on one row or wraps them into more rows.
 */
package com.google.android.flexbox;

/**
 * Lacks WRAP_REVERSE, which Flexbox defines as 2.
 */
public final class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
