/*
 * Holds a parsed response that splits its entries into successes and failures, and each failure
 * carries its own fully typed source record. Gson fills every private field by reflection,
 * matching keys to field names exactly, so these snake_case names are the wire format. A success
 * entry nests a SourceBean object and an ItemBean object, while a failure entry nests a
 * SourceBeanX and keeps item as a bare string. SourceBean and SourceBeanX declare the same sixteen
 * string fields, so they stay in step only if both are edited. Each type has a static
 * objectFromData that builds a new Gson on every call.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

import com.google.gson.Gson;

public class ChangeHttpWithFailedBean extends Base {

    /**
     * result and msg are strings, so Gson keeps a JSON number or boolean here as its text; for
     * example, 1 becomes "1".
     */
    private String result;
    private String msg;
    /**
     * Gson reads the element type from this field's generic signature, so each array element
     * becomes a DataSuccessBean; an empty array gives an empty list.
     */
    private List<DataSuccessBean> data_success;
    /**
     * Each failure object is built as a DataFailureBean, and a shape mismatch in any one entry
     * fails the whole parse, not just that entry.
     */
    private List<DataFailureBean> data_failure;

    /**
     * Builds an instance from the given string with Gson().fromJson, using this class as the target type.
     * Both list fields stay null if nothing assigns them.
     */
    public static ChangeHttpWithFailedBean objectFromData(String str) {

        // Gson throws JsonSyntaxException on malformed input or on a type mismatch anywhere in the
        // tree, and returns null for null input.
        return new Gson().fromJson(str, ChangeHttpWithFailedBean.class);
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
     * Returns the field itself rather than a copy, so edits made through it change this bean.
     */
    public List<DataSuccessBean> getData_success() {
        return data_success;
    }

    public void setData_success(List<DataSuccessBean> data_success) {
        this.data_success = data_success;
    }

    public List<DataFailureBean> getData_failure() {
        return data_failure;
    }

    public void setData_failure(List<DataFailureBean> data_failure) {
        // Stores the given list reference; passing null clears the failures.
        this.data_failure = data_failure;
    }

    /**
     * One successful entry; its source and item keys must hold JSON objects, which Gson builds as
     * the nested SourceBean and ItemBean.
     */
    public static class DataSuccessBean {

        /**
         * These fields are declared in a different order than in DataFailureBean, which has no
         * effect because Gson matches by name.
         */
        private String last_update_time;
        private String last_update_content;
        private String book_url;
        private SourceBean source;
        private ItemBean item;

        /**
         * Parses one success entry from its own JSON text, such as a single element taken out of
         * data_success.
         */
        public static DataSuccessBean objectFromData(String str) {

            return new Gson().fromJson(str, DataSuccessBean.class);
        }

        public String getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(String last_update_time) {
            this.last_update_time = last_update_time;
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

        public String getBook_url() {
            return book_url;
        }

        public void setBook_url(String book_url) {
            this.book_url = book_url;
        }

        /**
         * Null when the entry had no source key, so a chained read such as getSource().getName()
         * would then throw.
         */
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
         * Source record with plain and _ios variants of reg_content, reg_title, replace_content
         * and replace_title; every value is a string.
         */
        public static class SourceBean {

            /**
             * Unlike ChangeHttpBean.SourceBean, this record has table_name and chapter_table_name
             * but no enable field, so Gson skips an enable key in the JSON.
             */
            private String table_name;
            private String source_id;
            private String name;
            private String site_url;
            private String encoding;
            private String chapter_table_name;
            private String create_date;
            private String reg_content;
            private String reg_title;
            private String replace_content;
            private String replace_title;
            private String sample;
            /**
             * The _ios fields parse like the others; nothing in this class chooses between them
             * and the plain fields.
             */
            private String reg_content_ios;
            private String reg_title_ios;
            private String replace_content_ios;
            private String replace_title_ios;

            /**
             * Parses a bare source object; a source taken from a failure entry parses here as
             * well, because SourceBeanX has the same keys.
             */
            public static SourceBean objectFromData(String str) {

                return new Gson().fromJson(str, SourceBean.class);
            }

            public String getTable_name() {
                return table_name;
            }

            public void setTable_name(String table_name) {
                this.table_name = table_name;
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

            public String getSample() {
                return sample;
            }

            public void setSample(String sample) {
                this.sample = sample;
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

            public String getReplace_content_ios() {
                return replace_content_ios;
            }

            public void setReplace_content_ios(String replace_content_ios) {
                this.replace_content_ios = replace_content_ios;
            }

            public String getReplace_title_ios() {
                return replace_title_ios;
            }

            public void setReplace_title_ios(String replace_title_ios) {
                this.replace_title_ios = replace_title_ios;
            }
        }

        /**
         * Item of a success entry; content_urls is a single string, so a JSON array under that key
         * makes parsing throw rather than being split.
         */
        public static class ItemBean {

            private String content_urls;
            private String chapter_id;

            public static ItemBean objectFromData(String str) {

                return new Gson().fromJson(str, ItemBean.class);
            }

            public String getContent_urls() {
                return content_urls;
            }

            public void setContent_urls(String content_urls) {
                this.content_urls = content_urls;
            }

            public String getChapter_id() {
                return chapter_id;
            }

            public void setChapter_id(String chapter_id) {
                this.chapter_id = chapter_id;
            }
        }
    }

    /**
     * One failed entry, with the same book_url and update fields as a success entry, but item is a
     * string and source uses SourceBeanX.
     */
    public static class DataFailureBean {

        private String book_url;
        private SourceBeanX source;
        /**
         * String, not ItemBean, so a JSON object under item here makes Gson throw.
         */
        private String item;


        private String last_update_time;
        private String last_update_content;

        /**
         * Parses one failure entry from its own JSON text, applying the same item and source rules
         * as the full parse.
         */
        public static DataFailureBean objectFromData(String str) {

            return new Gson().fromJson(str, DataFailureBean.class);
        }

        public String getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(String last_update_time) {
            this.last_update_time = last_update_time;
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

        public String getBook_url() {
            return book_url;
        }

        public void setBook_url(String book_url) {
            this.book_url = book_url;
        }

        /**
         * Returns the SourceBeanX instance itself, so changes to it show through this entry.
         */
        public SourceBeanX getSource() {
            return source;
        }

        public void setSource(SourceBeanX source) {
            this.source = source;
        }

        /**
         * Returns item exactly as the JSON string carried it; no ItemBean fields are available
         * from a failure entry.
         */
        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }


        /**
         * Declares the same fields as SourceBean but is a distinct type, so a SourceBeanX cannot
         * be passed where a SourceBean is expected; moving data between them means copying field
         * by field.
         */
        public static class SourceBeanX {

            private String table_name;
            private String source_id;
            private String name;
            private String site_url;
            private String encoding;
            private String chapter_table_name;
            private String create_date;
            private String reg_content;
            private String reg_title;
            private String replace_content;
            private String replace_title;
            private String sample;
            private String reg_content_ios;
            private String reg_title_ios;
            private String replace_content_ios;
            private String replace_title_ios;

            /**
             * Builds a SourceBeanX from a lone source object; unknown keys are skipped and missing
             * ones stay null.
             */
            public static SourceBeanX objectFromData(String str) {

                return new Gson().fromJson(str, SourceBeanX.class);
            }

            public String getTable_name() {
                return table_name;
            }

            public void setTable_name(String table_name) {
                this.table_name = table_name;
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

            public String getSample() {
                return sample;
            }

            public void setSample(String sample) {
                this.sample = sample;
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

            public String getReplace_content_ios() {
                return replace_content_ios;
            }

            public void setReplace_content_ios(String replace_content_ios) {
                this.replace_content_ios = replace_content_ios;
            }

            public String getReplace_title_ios() {
                return replace_title_ios;
            }

            public void setReplace_title_ios(String replace_title_ios) {
                this.replace_title_ios = replace_title_ios;
            }
        }
    }
}
