/*
 * Holds one server answer about its clock: result and msg strings and an int offset.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * The server's clock.
 */
public class SystemTimeBean extends Base {
    private String result;
    private String msg;
    /**
     * A primitive int, so it reads 0 until setOffset is called and is never null.
     */
    private int offset;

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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
