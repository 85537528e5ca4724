/*
 * Holds a parsed response made of result and msg strings plus a list of DataBean entries, each
 * with signin_id, uuid, last_date and days. Gson fills the private fields by exact key-to-name
 * match, and each level has a static objectFromData that builds a fresh Gson.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

import com.google.gson.Gson;

public class SigninRecordBean extends Base{

    private String result;
    private String msg;
    private List<DataBean> data;

    /**
     * Throws on malformed JSON; keys with no matching field are ignored.
     */
    public static SigninRecordBean objectFromData(String str) {

        return new Gson().fromJson(str, SigninRecordBean.class);
    }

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String signin_id;
        private String uuid;
        private String last_date;
        /**
         * days is a String, so a JSON number such as 7 is kept as the text "7" and any arithmetic
         * needs an explicit parse.
         */
        private String days;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getSignin_id() {
            return signin_id;
        }

        public void setSignin_id(String signin_id) {
            this.signin_id = signin_id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getLast_date() {
            return last_date;
        }

        public void setLast_date(String last_date) {
            this.last_date = last_date;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }
    }
}
