/*
 * Wraps a server answer of result, msg and a list of banner entries. The outer fields have
 * setters, but each entry exposes only getters.
 */
package com.fenbetec.reader.bean.choice;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The banners of the choice page.
 */
public class BannersBean extends Base {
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
     * With no setters and no constructor, these fields keep whatever they hold when the object is
     * built, null by default. Java code here cannot change them.
     */
    public static class DataBean {
        private String book_main_id;
        private String name;
        private String cover;

        public String getBook_main_id() {
            return book_main_id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }
    }
}
