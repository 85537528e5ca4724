/*
 * Wraps a server answer of status text, message and a list of book entries, each with name, cover,
 * category, id and author as Strings. Nothing is checked or converted, so an absent list or field
 * stays null. getData returns the same list object that was stored.
 */
package com.fenbetec.reader.bean.booklist;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The books on the user's shelf on the server.
 */
public class BookListBean extends Base {
    private String result;
    private String msg;
    /**
     * The list reference is kept as given. Callers iterating it must handle null when the answer
     * had no data.
     */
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
     * One book entry. It is a static nested type, so entries exist apart from any BookListBean
     * instance.
     */
    public static class DataBean {
        private String name;
        private String cover;
        private String category;
        /**
         * book_main_id is the only identifying field. It is a String, so equality checks against
         * other ids must use equals.
         */
        private String book_main_id;
        private String author;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getBook_main_id() {
            return book_main_id;
        }

        public void setBook_main_id(String book_main_id) {
            this.book_main_id = book_main_id;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }
    }
}
