/*
 * Holds one server answer for a chapter: result and msg strings and a DataBean. The DataBean
 * carries the chapter text in content, alongside book details such as title, author, cover, site
 * and uri. Every field is a String, counts and yes/no values included. Accessors only store or
 * return them, so parsing and null checks fall to the caller.
 */
package com.fenbetec.reader.bean.read;

import com.fenbetec.reader.bean.base.Base;

/**
 * The text of one chapter.
 */
public class ChapterRead extends Base {
    private String result;
    private String msg;
    /**
     * Null until set, so reading getData().getContent() without a check throws
     * NullPointerException when no data came back.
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
        private String title;
        private String author;
        /**
         * A count as text, for example "120". A caller needs Integer.parseInt or similar before
         * comparing it with a chapter index, and null or non-digit text makes that throw.
         */
        private String chaptersCount;
        private String cover;
        /**
         * isFav and isFromSD are yes/no values held as strings, so checks compare text rather than
         * test a boolean.
         */
        private String isFav;
        private String isFromSD;
        private String lastChapter;
        private String latelyFollower;
        /**
         * Another numeric-looking value kept as text and left unparsed here.
         */
        private String retentionRatio;
        private String shortIntro;
        private String site;
        /**
         * A time or date as raw text, with no format check here.
         */
        private String updated;
        private String uri;
        /**
         * The chapter body, stored as one string with no splitting or trimming.
         */
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getChaptersCount() {
            return chaptersCount;
        }

        public void setChaptersCount(String chaptersCount) {
            this.chaptersCount = chaptersCount;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getIsFav() {
            return isFav;
        }

        public void setIsFav(String isFav) {
            this.isFav = isFav;
        }

        public String getIsFromSD() {
            return isFromSD;
        }

        public void setIsFromSD(String isFromSD) {
            this.isFromSD = isFromSD;
        }

        public String getLastChapter() {
            return lastChapter;
        }

        public void setLastChapter(String lastChapter) {
            this.lastChapter = lastChapter;
        }

        public String getLatelyFollower() {
            return latelyFollower;
        }

        public void setLatelyFollower(String latelyFollower) {
            this.latelyFollower = latelyFollower;
        }

        public String getRetentionRatio() {
            return retentionRatio;
        }

        public void setRetentionRatio(String retentionRatio) {
            this.retentionRatio = retentionRatio;
        }

        public String getShortIntro() {
            return shortIntro;
        }

        public void setShortIntro(String shortIntro) {
            this.shortIntro = shortIntro;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getUpdated() {
            return updated;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
