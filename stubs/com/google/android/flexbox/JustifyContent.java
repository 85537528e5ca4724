/*
 * Stands in for Flexbox's JustifyContent (com.google.android.flexbox), not served by any registry
 * here: how FlexboxLayout spreads each row's free space.
 */
package com.google.android.flexbox;

/**
 * Lacks FLEX_END, CENTER, SPACE_BETWEEN and SPACE_EVENLY, which Flexbox defines.
 */
public final class JustifyContent {
    /** Children packed at the row's start. */
    public static final int FLEX_START = 0;
    /** The free space shared equally around each child. */
    public static final int SPACE_AROUND = 4;

    private JustifyContent() {
    }
}
