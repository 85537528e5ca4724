/*
 * Carries a book details answer: result and msg describe the answer, and data holds DataBean
 * entries. Each DataBean is Serializable, so it can travel as an intent or bundle extra, and it
 * holds the book's ids, descriptive text, update info and counts. Only chapters is numeric;
 * everything else, read_num included, is a string.
 */
package com.fenbetec.reader.bean.bookinfo;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

/**
 * A book's details; data holds one entry.
 */
public class BookDetailBean extends Base {
    private String result;
    private String msg;
    /**
     * Typed as a list, so callers reach the book through index 0 and must first check that the
     * list is non-null and non-empty.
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

    public static class DataBean implements Serializable {
        private String author;
        /**
         * Two ids are kept, book_main_id and source_id; they are separate fields and nothing here
         * links them.
         */
        private String book_main_id;
        private String category;
        /**
         * An int, so it is 0 when never set, and no field here tells a missing count from a real
         * zero.
         */
        private int chapters;
        private String cover;
        private String description;
        private String finish_type;
        /**
         * The latest update is described by two strings, this text and last_update_time, and
         * neither is parsed here.
         */
        private String last_update_content;
        private String last_update_time;
        private String name;
        /**
         * Unlike chapters, this count is a string, so callers parse it before any arithmetic.
         */
        private String read_num;
        /**
         * Held apart from description; both are plain strings with no checks here.
         */
        private String intro;
        private String source_id;

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getBook_main_id() {
            return book_main_id;
        }

        public void setBook_main_id(String book_main_id) {
            this.book_main_id = book_main_id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getChapters() {
            return chapters;
        }

        public void setChapters(int chapters) {
            this.chapters = chapters;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFinish_type() {
            return finish_type;
        }

        public void setFinish_type(String finish_type) {
            this.finish_type = finish_type;
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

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

        public String getRead_num() {
            return read_num;
        }

        public void setRead_num(String read_num) {
            this.read_num = read_num;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }
    }
}
