/*
 * Wraps a server answer with a list of comment entries. Each entry holds id, counts, content,
 * cover, date and name as Strings. The list and fields stay null when absent, and getData returns
 * the stored list itself.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The user's comments on books.
 */
public class MyBookdiscussBean extends Base {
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
     * One comment entry, static so it exists without an outer MyBookdiscussBean.
     */
    public static class DataBean {
        /**
         * comment_id is the entry's only identifier. Matching it against other ids must use string
         * equality.
         */
        private String comment_id;
        /**
         * comment_num and like_num are text. Showing them needs nothing, but incrementing a count
         * locally needs a parse and a write back through the setter.
         */
        private String comment_num;
        private String content;
        private String cover;
        /**
         * create_date is text, so sorting entries by it compares strings.
         */
        private String create_date;
        private String like_num;
        /**
         * name is a plain String, with no link to any book object.
         */
        private String name;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getLike_num() {
            return like_num;
        }

        public void setLike_num(String like_num) {
            this.like_num = like_num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
