/*
 * Holds a server answer, result and msg, together with a list of per-user entries, each giving a
 * user's identity fields and a ticket value, all as Strings. The list is only as filled as the
 * parser or setData makes it, and it stays null by default.
 */
package com.fenbetec.reader.bean.bookinfo;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The users who gave a book tickets.
 */
public class TicketsListBean extends Base {
    private String result;
    private String msg;
    /**
     * This is the list reference itself, stored and returned as given with no copy, so changes
     * through getData show up here. It is null until set.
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
     * Describes one user in the list. Every field, including ticket and level, is a String, so
     * totals or sorting by ticket need a parse first.
     */
    public static class DataBean {
        private String uuid;
        private String ticket;
        private String nickname;
        private String level;
        private String isvip;
        private String avatar;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
