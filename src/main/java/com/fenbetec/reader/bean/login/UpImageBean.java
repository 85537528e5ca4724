/*
 * Holds the server's answer to an image upload: result and msg strings, and a DataBean whose one
 * field, image_url, carries the stored image's address.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * The answer to an avatar upload.
 */
public class UpImageBean extends Base {
    private String result;
    private String msg;
    /**
     * Null until set, so getData().getImage_url() throws NullPointerException on an answer without
     * data.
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
        private String image_url;

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
