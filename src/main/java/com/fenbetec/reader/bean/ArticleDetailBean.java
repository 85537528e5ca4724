/*
 * Wraps an article answer's result and msg, and defines DataBooksBean, the book entry whose
 * identity is its book_main_id. Because equals and hashCode both use only that id, entries can be
 * kept in sets or searched in lists, and a copy built from the same row matches the original.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;

/**
 * An article with the books it recommends.
 */
public class ArticleDetailBean extends Base {
    private String result;
    private String msg;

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

    /**
     * Serializable, so an entry, or a list of entries, can travel as an intent or bundle extra.
     */
    public static class DataBooksBean implements Serializable {
        private String category;
        private String is_exsit_book_shelf;
        private String author;
        private String cover;
        private String name;
        private String book_main_id;

        /**
         * Two entries are the same book when their book_main_id matches, so a picked book can be
         * taken off the selection with a new entry built from the same row.
         */
        @Override
        public boolean equals(Object o) {
            // An entry with a null id equals no other entry, while two entries with id "7" are
            // equal whatever their other fields hold.
            return o instanceof DataBooksBean && book_main_id != null
                    && book_main_id.equals(((DataBooksBean) o).book_main_id);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: equal ids give equal hashes, and every entry with a null id
            // hashes to 0.
            return book_main_id == null ? 0 : book_main_id.hashCode();
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getIs_exsit_book_shelf() {
            return is_exsit_book_shelf;
        }

        public void setIs_exsit_book_shelf(String is_exsit_book_shelf) {
            this.is_exsit_book_shelf = is_exsit_book_shelf;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBook_main_id() {
            return book_main_id;
        }

        public void setBook_main_id(String book_main_id) {
            this.book_main_id = book_main_id;
        }
    }
}
