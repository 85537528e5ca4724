/*
 * Keeps only the two strings of a server answer, result and msg. Both are null until set, and
 * nothing here interprets them.
 */
package com.fenbetec.reader.bean.booklist;

import com.fenbetec.reader.bean.base.Base;

/**
 * The answer to adding tickets.
 */
public class BookAddBean extends Base {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
