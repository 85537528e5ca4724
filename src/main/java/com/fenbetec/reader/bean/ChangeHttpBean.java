/*
 * Holds a parsed response: result and msg strings, a list of success entries that each carry a
 * source record and an item, and a loosely typed failure list. Gson fills the private fields by
 * reflection and matches JSON keys to the snake_case field names exactly, so renaming a field
 * breaks its mapping. Each level builds a fresh Gson on every objectFromData call. The accessors
 * only read and write fields, with no copying or checks.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

import com.google.gson.Gson;

public class ChangeHttpBean extends Base{

    private String result;
    private String msg;
    /**
     * Gson takes the element type from this field's generic signature, so each JSON object in the
     * array becomes a DataSuccessBean; an absent key leaves the list null.
     */
    private List<DataSuccessBean> data_success;
    /**
     * Because of the wildcard, Gson builds the elements as plain Objects: a JSON object becomes a
     * map, a number a Double and a string a String, so callers must cast.
     */
    private List<?> data_failure;

    /**
     * Builds an instance from the given string with Gson().fromJson, using this class as the target type.
     * Each nested class has its own objectFromData, so a nested fragment can be parsed on its own.
     */
    public static ChangeHttpBean objectFromData(String str) {

        // Gson throws on malformed JSON and returns null for null input.
        return new Gson().fromJson(str, ChangeHttpBean.class);
    }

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

    /**
     * Returns the field itself, so edits made through the returned list change this bean.
     */
    public List<DataSuccessBean> getData_success() {
        return data_success;
    }

    public void setData_success(List<DataSuccessBean> data_success) {
        this.data_success = data_success;
    }

    public List<?> getData_failure() {
        return data_failure;
    }

    /**
     * Accepts any list, because the wildcard means the elements are never type-checked here.
     */
    public void setData_failure(List<?> data_failure) {
        this.data_failure = data_failure;
    }

    /**
     * One success entry; Gson builds the nested source and item objects as SourceBean and
     * ItemBean, and an absent key leaves that field null.
     */
    public static class DataSuccessBean {

        private String last_update_content;
        private String last_update_time;
        private String book_url;
        private SourceBean source;
        private ItemBean item;

        public static DataSuccessBean objectFromData(String str) {

            return new Gson().fromJson(str, DataSuccessBean.class);
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

        public String getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(String last_update_time) {
            this.last_update_time = last_update_time;
        }

        public String getBook_url() {
            return book_url;
        }

        public void setBook_url(String book_url) {
            this.book_url = book_url;
        }

        public SourceBean getSource() {
            return source;
        }

        public void setSource(SourceBean source) {
            this.source = source;
        }

        public ItemBean getItem() {
            return item;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        /**
         * Source record in which every value is typed as String, including enable and create_date;
         * Gson's string reader also accepts a JSON number or boolean and keeps its text, so
         * "enable": 1 reads as "1" and true reads as "true".
         */
        public static class SourceBean {

            private String source_id;
            private String name;
            private String site_url;
            private String encoding;
            private String create_date;
            private String reg_content;
            private String reg_title;
            private String replace_content;
            private String replace_title;
            private String sample;
            private String enable;

            public static SourceBean objectFromData(String str) {

                return new Gson().fromJson(str, SourceBean.class);
            }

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

            public String getEncoding() {
                return encoding;
            }

            public void setEncoding(String encoding) {
                this.encoding = encoding;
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

            public String getSample() {
                return sample;
            }

            public void setSample(String sample) {
                this.sample = sample;
            }

            public String getEnable() {
                return enable;
            }

            public void setEnable(String enable) {
                this.enable = enable;
            }
        }

        /**
         * Links the entry to a chapter through chapter_id and url; each stays null when the JSON
         * item lacks that key.
         */
        public static class ItemBean {

            private String chapter_id;
            private String url;

            public static ItemBean objectFromData(String str) {

                return new Gson().fromJson(str, ItemBean.class);
            }

            public String getChapter_id() {
                return chapter_id;
            }

            public void setChapter_id(String chapter_id) {
                this.chapter_id = chapter_id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
