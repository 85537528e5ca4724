/*
 * Holds one server answer carrying system messages: result and msg strings and a list of DataBean
 * items, each with a title, content and create_date. Both the outer class and DataBean implement
 * Serializable, so a single message can be handed on as a serialized object.
 */
package com.fenbetec.reader.bean.login;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

/**
 * System messages, opened one by one in their own screen.
 */
public class SystemMsgBean extends Base implements Serializable {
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
     * Serializable on its own with only String fields, so one item can be serialized without the
     * outer answer. Changing a field to a non-serializable type would break that.
     */
    public static class DataBean implements Serializable {
        private String content;
        private String create_date;
        private String title;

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
