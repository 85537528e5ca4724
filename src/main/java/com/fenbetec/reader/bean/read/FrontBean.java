/*
 * Models a font list response made of a result code, a message and a list of font entries. Each
 * entry has an id, name, size, preview image, download url and creation date, all stored as
 * strings. Either the whole response or a single entry can be parsed straight from JSON through
 * Gson's field mapping, and plain getters and setters expose each field.
 */
package com.fenbetec.reader.bean.read;

import com.google.gson.Gson;
import com.fenbetec.reader.bean.base.Base;

import java.util.List;


/**
 * 描述：FrontBean
 */
public class FrontBean extends Base {

    /**
     * msg : 数据请求成功！
     */

    private String result;
    private String msg;
    /**
     * Stays null until it is set or parsed, and Gson leaves it null when the JSON has no data key.
     */
    private List<DataBean> data;

    /**
     * Builds a FrontBean from a JSON string, creating a new Gson on every call.
     */
    public static FrontBean objectFromData(String str) {

        // Gson fills the private fields by name, so the JSON keys must match these field names
        // exactly, such as font_id or down_url.
        return new Gson().fromJson(str, FrontBean.class);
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Every field is a String, including create_date and size, so any numeric use needs the caller
     * to parse it first.
     */
    public static class DataBean {


        /**
         * font_id : 148
         * font_name : CN_壹英锥_壹51造1
         * size : D2s0a9U
         * create_date : 1493722031
         */

        private String font_id;
        private String font_name;
        private String size;
        private String preview_img;
        private String down_url;
        private String create_date;

        /**
         * Parses a single entry from JSON the same way, with a fresh Gson on each call.
         */
        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getFont_id() {
            return font_id;
        }

        public void setFont_id(String font_id) {
            this.font_id = font_id;
        }

        public String getFont_name() {
            return font_name;
        }

        public void setFont_name(String font_name) {
            this.font_name = font_name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPreview_img() {
            return preview_img;
        }

        public void setPreview_img(String preview_img) {
            this.preview_img = preview_img;
        }

        public String getDown_url() {
            return down_url;
        }

        public void setDown_url(String down_url) {
            this.down_url = down_url;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }
    }
}
