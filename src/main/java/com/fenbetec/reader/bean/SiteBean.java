/*
 * Holds a list of source records, each with its site URL, encoding, table names and content and
 * title settings, wrapped in result and msg strings. Unlike the other response beans, it declares
 * no objectFromData, so its fields are filled only by outside deserializing code or through the
 * setters. The accessors only read and write fields.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

public class SiteBean extends Base{

    private String result;
    private String msg;
    /**
     * Each element is one source record; the getter and setter pass the same list reference rather
     * than a copy.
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
     * One source record with the same keys as the source records nested in
     * ChangeHttpWithFailedBean, except that replace_content_ios and replace_title_ios are typed as
     * Object here.
     */
    public static class DataBean {

        private String source_id;
        private String name;
        private String site_url;
        private String table_name;
        private String encoding;
        private String chapter_table_name;
        private String create_date;
        private String reg_content;
        private String reg_title;
        private String replace_content;
        private String replace_title;
        private String reg_content_ios;
        private String reg_title_ios;
        /**
         * Typed as Object rather than String: under Gson, a JSON string stays a String, a number
         * becomes a Double, an object a map and an array a list, so callers must test the runtime
         * type before casting.
         */
        private Object replace_content_ios;
        /**
         * Has the same loose typing as replace_content_ios; these two are the only non-String
         * fields in this record.
         */
        private Object replace_title_ios;
        private String sample;

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSite_url() {
            return site_url;
        }

        public void setSite_url(String site_url) {
            this.site_url = site_url;
        }

        public String getTable_name() {
            return table_name;
        }

        public void setTable_name(String table_name) {
            this.table_name = table_name;
        }

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public String getChapter_table_name() {
            return chapter_table_name;
        }

        public void setChapter_table_name(String chapter_table_name) {
            this.chapter_table_name = chapter_table_name;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getReg_content() {
            return reg_content;
        }

        public void setReg_content(String reg_content) {
            this.reg_content = reg_content;
        }

        public String getReg_title() {
            return reg_title;
        }

        public void setReg_title(String reg_title) {
            this.reg_title = reg_title;
        }

        public String getReplace_content() {
            return replace_content;
        }

        public void setReplace_content(String replace_content) {
            this.replace_content = replace_content;
        }

        public String getReplace_title() {
            return replace_title;
        }

        public void setReplace_title(String replace_title) {
            this.replace_title = replace_title;
        }

        public String getReg_content_ios() {
            return reg_content_ios;
        }

        public void setReg_content_ios(String reg_content_ios) {
            this.reg_content_ios = reg_content_ios;
        }

        public String getReg_title_ios() {
            return reg_title_ios;
        }

        public void setReg_title_ios(String reg_title_ios) {
            this.reg_title_ios = reg_title_ios;
        }

        /**
         * Returns whatever runtime type the mapper produced, so a cast to String fails when the
         * value arrived as a number or an object.
         */
        public Object getReplace_content_ios() {
            return replace_content_ios;
        }

        /**
         * Accepts any object, so a value set here need not be a String even though the
         * neighbouring fields are.
         */
        public void setReplace_content_ios(Object replace_content_ios) {
            this.replace_content_ios = replace_content_ios;
        }

        public Object getReplace_title_ios() {
            return replace_title_ios;
        }

        public void setReplace_title_ios(Object replace_title_ios) {
            this.replace_title_ios = replace_title_ios;
        }

        public String getSample() {
            return sample;
        }

        public void setSample(String sample) {
            this.sample = sample;
        }
    }
}
