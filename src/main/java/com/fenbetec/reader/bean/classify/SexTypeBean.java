/*
 * Wraps a server answer with a list of category entries, each holding a cover URL, a count and a
 * category name as Strings. The list and its fields are null until set.
 */
package com.fenbetec.reader.bean.classify;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The categories of one sex.
 */
public class SexTypeBean extends Base {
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

    /**
     * One category entry, static so it exists without an enclosing SexTypeBean.
     */
    public static class DataBean {
        private String cover_url;
        /**
         * count_num is text. Summing or sorting by count needs a parse that fails on null or
         * non-numeric values.
         */
        private String count_num;
        private String category_name;

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public String getCount_num() {
            return count_num;
        }

        public void setCount_num(String count_num) {
            this.count_num = count_num;
        }

        public String getCategory_name() {
            return category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }
    }
}
