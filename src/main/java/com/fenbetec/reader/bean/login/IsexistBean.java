/*
 * Keeps a server answer's result and msg as plain Strings. Both are null until set.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * The plain answer of a call: result "1" on success, with a message.
 */
public class IsexistBean extends Base {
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
