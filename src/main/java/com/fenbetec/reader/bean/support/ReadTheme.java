/*
 * Wraps a single int theme value, which defaults to 0.
 */
package com.fenbetec.reader.bean.support;

public class ReadTheme {
    public int theme;
}
