/*
 * Holds a server answer plus a count and a list whose entries are VoteRankBooksBean.DataBean.
 * Changes to that nested type change the shape of this list too.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.VoteRankBooksBean;
import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The tickets a user holds and gave.
 */
public class BookTicketBean extends Base {
    private String result;
    private String msg;
    /**
     * num is a String, so arithmetic on it needs a parse.
     */
    private String num;
    /**
     * The element type belongs to another class, and the list is stored and returned by reference.
     */
    private List<VoteRankBooksBean.DataBean> data;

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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<VoteRankBooksBean.DataBean> getData() {
        return data;
    }

    public void setData(List<VoteRankBooksBean.DataBean> data) {
        this.data = data;
    }
}
