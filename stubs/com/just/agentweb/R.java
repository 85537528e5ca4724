/*
 * Stands in for AgentWeb's own resource class (com.just.agentweb.R), which the code reads only for
 * R.color.white: here that colour is the plain white every app has (android.R.color.white).
 */
package com.just.agentweb;

public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
    }
}
