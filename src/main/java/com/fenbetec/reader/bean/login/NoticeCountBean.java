/*
 * Wraps a server answer whose data is a single object, not a list. That object holds two counts as
 * Strings. The data field and both counts are null when absent.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * Counts of unread comment notices.
 */
public class NoticeCountBean extends Base {
    private String result;
    private String msg;
    /**
     * A single nested object rather than a list. Callers must null-check it before reading the
     * counts.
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
        /**
         * Both counts are text. Adding them for a total, or testing whether one is above zero,
         * needs a parse that fails on null or non-digit values.
         */
        private String count_book_comments;
        private String count_article_comments;

        public String getCount_book_comments() {
            return count_book_comments;
        }

        public void setCount_book_comments(String count_book_comments) {
            this.count_book_comments = count_book_comments;
        }

        public String getCount_article_comments() {
            return count_article_comments;
        }

        public void setCount_article_comments(String count_article_comments) {
            this.count_article_comments = count_article_comments;
        }
    }
}
