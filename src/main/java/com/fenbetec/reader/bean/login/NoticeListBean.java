/*
 * Holds one server answer listing notices: a result code and message as plain strings, plus a list
 * of DataBean entries, one per notice. Every member only stores or returns its value with no
 * checking. Nulls and duplicates pass through unchanged, so callers do all validation and
 * conversion.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * Notices of replies and likes.
 */
public class NoticeListBean extends Base {
    private String result;
    private String msg;
    /**
     * Kept by reference: setData stores the caller's list itself, so later changes to that list
     * show through getData. It stays null until set.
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
     * One notice: who acted (nickname, avatar, isvip), what they wrote in content, the related
     * text in about_content, plus args_id and create_date, all kept as raw strings.
     */
    public static class DataBean {
        private String about_content;
        private String args_id;
        private String avatar;
        private String content;
        private String create_date;
        /**
         * A string, not a boolean, so any VIP check compares text and must allow for null.
         */
        private String isvip;
        private String nickname;

        public String getAbout_content() {
            return about_content;
        }

        public void setAbout_content(String about_content) {
            this.about_content = about_content;
        }

        public String getArgs_id() {
            return args_id;
        }

        public void setArgs_id(String args_id) {
            this.args_id = args_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
