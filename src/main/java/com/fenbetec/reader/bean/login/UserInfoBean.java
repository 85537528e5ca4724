/*
 * Holds one server answer describing a user: result and msg strings and a DataBean with the
 * profile fields. Every count, flag and date in DataBean is a String, so a caller that needs a
 * number must parse it and handle null. For example, a followed_num of "12" has to be parsed
 * first. Apart from three read-only fields, members only store or return values with no checks.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;

/**
 * The signed-in user's profile.
 */
public class UserInfoBean extends Base {
    private String result;
    private String msg;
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
        /**
         * A date kept as unparsed text, in whatever form it was set.
         */
        private String vip_end_date;
        private String username;
        private String sex;
        private String nickname;
        private String level;
        /**
         * Held as text rather than a boolean, so VIP checks compare strings and must allow for
         * null.
         */
        private String isvip;
        private String intro;
        private String followed_num;
        private String follow_num;
        private String bookshelf_num;
        private String birth;
        private String avatar;
        /**
         * Counts such as follow_num, bookshelf_num and this one are text. Parsing belongs to the
         * caller, and a malformed value fails there, not here.
         */
        private String article_like_num;
        // Filled only by the login and register answers.
        private String uuid;
        /**
         * Like uuid and phone, token has a getter but no setter, so code outside this class can
         * read it but never assign it through a method.
         */
        private String token;
        private String phone;

        /**
         * Returns whatever the field holds, or null if nothing filled it.
         */
        public String getUuid() {
            return uuid;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getVip_end_date() {
            return vip_end_date;
        }

        public void setVip_end_date(String vip_end_date) {
            this.vip_end_date = vip_end_date;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getFollowed_num() {
            return followed_num;
        }

        public void setFollowed_num(String followed_num) {
            this.followed_num = followed_num;
        }

        public String getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(String follow_num) {
            this.follow_num = follow_num;
        }

        public String getBookshelf_num() {
            return bookshelf_num;
        }

        public void setBookshelf_num(String bookshelf_num) {
            this.bookshelf_num = bookshelf_num;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getArticle_like_num() {
            return article_like_num;
        }

        public void setArticle_like_num(String article_like_num) {
            this.article_like_num = article_like_num;
        }
    }
}
