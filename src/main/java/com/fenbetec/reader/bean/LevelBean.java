/*
 * Carries a server answer with a single DataBean rather than a list: result and msg describe the
 * answer, and data holds level, total_num and today_num.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

/**
 * The reader's level and reading counts.
 */
public class LevelBean extends Base {
    private String result;
    private String msg;
    /**
     * One object, not a list, so callers read it directly after a null check.
     */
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
         * All three values are strings, so counts must be parsed before any arithmetic.
         */
        private String total_num;
        private String today_num;
        private String level;

        public String getTotal_num() {
            return total_num;
        }

        public void setTotal_num(String total_num) {
            this.total_num = total_num;
        }

        public String getToday_num() {
            return today_num;
        }

        public void setToday_num(String today_num) {
            this.today_num = today_num;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }
}
