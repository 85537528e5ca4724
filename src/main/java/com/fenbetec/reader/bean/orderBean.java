/*
 * Holds the server's answer to an order request: result and msg strings and a DataBean whose one
 * field, orderno, is the order number as text.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

/**
 * The answer to a VIP order: its order number.
 */
public class orderBean extends Base {
    private String result;
    private String msg;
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
        /**
         * Kept as a String, so leading zeros or letters in an order number survive untouched.
         */
        private String orderno;

        public String getOrderno() {
            return orderno;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }
    }
}
