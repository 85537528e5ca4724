/*
 * Carries a server answer with a list of users: result and msg describe the answer, and data holds
 * one DataBean per user. Each user keeps nickname, intro, avatar and followed as strings.
 */
package com.fenbetec.reader.bean.CircleOfBooks;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * Users found by a search, or the popular ones.
 */
public class SearchUserBean extends Base {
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
     * Only uuid has a setter; the other fields can be read but not changed through code.
     */
    public static class DataBean {
        private String uuid;
        private String nickname;
        private String intro;
        private String avatar;
        /**
         * A string, so the following state is read by comparing text.
         */
        private String followed;

        public String getNickname() {
            return nickname;
        }

        public String getIntro() {
            return intro;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFollowed() {
            return followed;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
