/*
 * Carries a server answer whose list sits under comments rather than data; result and msg describe
 * the answer. Each CommentsBean reuses every field of SimpleCommentsBean.CommentsNumBean
 * unchanged.
 */
package com.fenbetec.reader.bean.bookinfo;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * All comments of a book, a page at a time.
 */
public class BookAllDiscussBean extends Base {
    private String result;
    private String msg;
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<CommentsBean> comments;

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

    public List<CommentsBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentsBean> comments) {
        this.comments = comments;
    }

    /** The same comment row as a book's short comment list. */
    public static class CommentsBean extends SimpleCommentsBean.CommentsNumBean {
    }
}
