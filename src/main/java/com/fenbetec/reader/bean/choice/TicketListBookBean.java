/*
 * Holds a server answer with a list of book entries. Each entry carries update info, a shelf flag,
 * a finish type, a description, a cover, an id and an author, all as Strings. Only the nested
 * entry type is Serializable, so single entries can be serialized, for example to pass between
 * components, while the outer wrapper cannot. Nothing is parsed or checked, and absent values stay
 * null.
 */
package com.fenbetec.reader.bean.choice;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

/**
 * Books of a ticket or recommendation list.
 */
public class TicketListBookBean extends Base {
    private String result;
    private String msg;
    /**
     * Stored and returned by reference, null when the answer had no data.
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
     * Serializable is declared without a serialVersionUID. Changing the field set changes the
     * computed id, so an entry serialized before a change will not load after it.
     */
    public static class DataBean implements Serializable {
        /**
         * last_update_time is text, so ordering by it compares strings.
         */
        private String last_update_time;
        private String name;
        private String last_update_content;
        /**
         * This flag is a String here, while the similar flag in BookShelfBean is an int. Checks
         * must compare text, and null means the field was absent.
         */
        private String is_exsit_book_shelf;
        /**
         * finish_type is kept as raw text. Deciding whether a book is finished is up to the
         * caller.
         */
        private String finish_type;
        private String description;
        private String cover;
        private String book_main_id;
        private String author;

        public String getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(String last_update_time) {
            this.last_update_time = last_update_time;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

        public String getIs_exsit_book_shelf() {
            return is_exsit_book_shelf;
        }

        public void setIs_exsit_book_shelf(String is_exsit_book_shelf) {
            this.is_exsit_book_shelf = is_exsit_book_shelf;
        }

        public String getFinish_type() {
            return finish_type;
        }

        public void setFinish_type(String finish_type) {
            this.finish_type = finish_type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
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
