/*
 * Holds one server answer with agreement text: result and msg strings plus a DataBean whose only
 * field, content, is the text itself, passed through unchanged.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * The user agreement text.
 */
public class UserAgreementBean extends Base {
    private String result;
    private String msg;
    /**
     * Stays null until setData runs, so callers must check it before reading content.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
