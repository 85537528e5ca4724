/*
 * Holds one server answer listing users: result and msg strings and a list of DataBean entries,
 * each a user with avatar, nickname, intro, isvip, uuid and followme. Nothing here filters or
 * sorts the list, so its order and any duplicates are exactly as set.
 */
package com.fenbetec.reader.bean.mine;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The users one follows or who follow one.
 */
public class FollowedUserBean extends Base {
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

    public static class DataBean {
        private String avatar;
        /**
         * A string flag rather than a boolean. Its meaning depends on the text it is compared
         * against, and it is null when absent.
         */
        private String followme;
        private String intro;
        private String isvip;
        private String nickname;
        /**
         * The only id field in an entry; nickname and intro are display text.
         */
        private String uuid;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getFollowme() {
            return followme;
        }

        public void setFollowme(String followme) {
            this.followme = followme;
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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
