/*
 * Holds one server answer with a user's public profile: result and msg strings and a single
 * DataBean. Unlike UserInfoBean's DataBean, it carries article_num but no uuid, token, sex or
 * birth. The two types are unrelated, so neither can be assigned to the other. All values are
 * strings, and members only store or return them.
 */
package com.fenbetec.reader.bean.mine;

import com.fenbetec.reader.bean.base.Base;

/**
 * Another user's public profile.
 */
public class UserInfoGeneralBean extends Base {
    private String result;
    private String msg;
    /**
     * Null until setData is called, so callers check it before reading any profile field.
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
        private String article_like_num;
        /**
         * Counts like article_num, article_like_num and follow_num are text. A caller that shows
         * or compares them numerically must parse them and cope with null.
         */
        private String article_num;
        private String avatar;
        private String follow_num;
        private String intro;
        /**
         * VIP state and level are strings too, so comparisons on them are textual.
         */
        private String isvip;
        private String level;
        private String nickname;

        public String getArticle_like_num() {
            return article_like_num;
        }

        public void setArticle_like_num(String article_like_num) {
            this.article_like_num = article_like_num;
        }

        public String getArticle_num() {
            return article_num;
        }

        public void setArticle_num(String article_num) {
            this.article_num = article_num;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(String follow_num) {
            this.follow_num = follow_num;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
