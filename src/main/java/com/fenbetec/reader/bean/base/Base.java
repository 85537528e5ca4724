package com.fenbetec.reader.bean.base;

/**
 * The envelope of every server answer; each bean adds its own result, msg and data.
 */
public class Base {
}
