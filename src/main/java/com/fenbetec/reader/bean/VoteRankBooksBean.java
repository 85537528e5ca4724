/*
 * Carries a server answer whose data lists entries, each pairing content with a ticket count;
 * result and msg describe the answer.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * Books ranked by the tickets voted for them.
 */
public class VoteRankBooksBean extends Base {
    private String result;
    private String msg;
    /**
     * Entries keep the order they arrive in; nothing here sorts them by ticket.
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
        private String content;
        /**
         * A string, so comparing two counts needs parsing first; comparing the text would put "9"
         * after "10".
         */
        private String ticket;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }
    }
}
