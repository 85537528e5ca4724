/*
 * Carries one server answer listing an article's comments: result and msg describe the answer, and
 * data holds one DataBean per comment. Each comment keeps its follow-up replies in comment_follow,
 * typed with the reply bean from BookCommentBean rather than a type of its own. All values,
 * including dates and the VIP flag, are kept as strings with plain getters and setters.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import com.fenbetec.reader.bean.rank.BookCommentBean;
import java.util.List;

/**
 * The comments under an article.
 */
public class ArticleCommentListBean extends Base {
    private String result;
    private String msg;
    /**
     * Null until setData is called or the field is filled, so callers check it before iterating.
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
        private String avatar;
        private String comment_id;
        private String content;
        private String uuid;
        /**
         * Replies to this comment, each a BookCommentBean.DataBean.ParentCommentsBean; null until
         * set, so callers check it before iterating.
         */
        private List<BookCommentBean.DataBean.ParentCommentsBean> comment_follow;
        private String create_date;
        /**
         * A string rather than a boolean, so callers must compare text to read it.
         */
        private String isvip;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public List<BookCommentBean.DataBean.ParentCommentsBean> getComment_follow() {
            return comment_follow;
        }

        public void setComment_follow(List<BookCommentBean.DataBean.ParentCommentsBean> comment_follow) {
            this.comment_follow = comment_follow;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
