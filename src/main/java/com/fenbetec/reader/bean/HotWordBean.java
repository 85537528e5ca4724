/*
 * Carries a server answer whose data lists words, one DataBean per word with its text in
 * searchkey; result and msg describe the answer.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The words searched most.
 */
public class HotWordBean extends Base {
    private String result;
    private String msg;
    private List<DataBean> data;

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
        /**
         * The word's text; null until set, so callers check it before showing it.
         */
        private String searchkey;

        public String getSearchkey() {
            return searchkey;
        }

        public void setSearchkey(String searchkey) {
            this.searchkey = searchkey;
        }
    }
}
