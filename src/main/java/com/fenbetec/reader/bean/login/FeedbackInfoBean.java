/*
 * Wraps a server answer with a list of entries, each holding a creation date and description as
 * Strings and an int isreply. Nothing is interpreted here.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;
import java.util.List;

/**
 * The user's feedback messages and the replies.
 */
public class FeedbackInfoBean extends Base {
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
        private String create_date;
        private String description;
        /**
         * Unlike the String fields, isreply is a primitive int. When the field is absent it reads
         * 0 rather than null, so 0 cannot tell "absent" apart from a real 0.
         */
        private int isreply;

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getIsreply() {
            return isreply;
        }

        public void setIsreply(int isreply) {
            this.isreply = isreply;
        }
    }
}
