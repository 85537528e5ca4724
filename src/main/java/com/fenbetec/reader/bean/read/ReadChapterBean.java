/*
 * A reply object with a result string, a message and a list of entries, each pairing a source id
 * with a current chapter held as a string and a page number held as an int. Only plain getters and
 * setters are here, and nothing checks the values, so an absent list stays null.
 */
package com.fenbetec.reader.bean.read;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * Where the user stopped reading a book, kept on the server.
 */
public class ReadChapterBean extends Base {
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
     * current_chapter_page is a primitive int, so an entry whose page was never set reads as 0
     * rather than null, while source_id and current_chapter can be null.
     */
    public static class DataBean {
        private String source_id;
        private int current_chapter_page;
        private String current_chapter;

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public int getCurrent_chapter_page() {
            return current_chapter_page;
        }

        public void setCurrent_chapter_page(int current_chapter_page) {
            this.current_chapter_page = current_chapter_page;
        }

        public String getCurrent_chapter() {
            return current_chapter;
        }

        public void setCurrent_chapter(String current_chapter) {
            this.current_chapter = current_chapter;
        }
    }
}
