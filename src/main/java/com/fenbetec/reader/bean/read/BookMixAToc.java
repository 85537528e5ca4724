/*
 * Holds a book's chapter list: an int chapter_num and a list of ChaptersBean, each with url, title
 * and chapter_id. Unlike the other answers, it has no result or msg fields.
 */
package com.fenbetec.reader.bean.read;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

/**
 * A book's table of contents.
 */
public class BookMixAToc extends Base {
    /**
     * Set separately from chapters, and nothing keeps it equal to chapters.size(). Only the list's
     * own size is a bound that indexing can rely on.
     */
    private int chapter_num;
    private List<ChaptersBean> chapters;

    public int getChapter_num() {
        return chapter_num;
    }

    public void setChapter_num(int chapter_num) {
        this.chapter_num = chapter_num;
    }

    public List<ChaptersBean> getChapters() {
        return chapters;
    }

    public void setChapters(List<ChaptersBean> chapters) {
        this.chapters = chapters;
    }

    /**
     * Serializable with only String fields, so a single chapter entry can be serialized alone.
     */
    public static class ChaptersBean implements Serializable {
        private String url;
        private String title;
        private String chapter_id;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getChapter_id() {
            return chapter_id;
        }

        public void setChapter_id(String chapter_id) {
            this.chapter_id = chapter_id;
        }
    }
}
