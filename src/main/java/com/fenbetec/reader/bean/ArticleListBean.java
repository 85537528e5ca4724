/*
 * Carries one page of articles from a server answer: result and msg describe the answer, and data
 * holds one DataBean per article. Each entry has text fields such as title, intro and cover_url,
 * counts such as like_num and comment_num, and the ids article_id and uuid. Every value, counts
 * and dates included, is stored as a string with plain getters and setters.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * Articles of the book circle, a page at a time.
 */
public class ArticleListBean extends Base {
    private String result;
    private String msg;
    /**
     * Null until set, so callers check it before iterating.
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

    public static class DataBean {
        private String uuid;
        private String title;
        private String nickname;
        /**
         * Counts such as this one and comment_num are strings, so arithmetic on them needs
         * parsing, which throws on non-numeric text.
         */
        private String like_num;
        private String intro;
        /**
         * Kept as the text given; no date parsing or formatting happens here.
         */
        private String create_date;
        private String cover_url;
        private String comment_num;
        /**
         * Held apart from uuid; both are plain strings with no checks.
         */
        private String article_id;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getLike_num() {
            return like_num;
        }

        public void setLike_num(String like_num) {
            this.like_num = like_num;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }
    }
}
