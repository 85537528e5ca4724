package com.fenbetec.reader.service;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GetUsrlsBean extends Base{

    /**
     * The annotation carries the key "List" because the field itself is named ListX.
     */
    @SerializedName("List")
    private List<ChapterItem> ListX;

    /**
     * Builds a GetUsrlsBean from str by passing it to Gson.fromJson.
     */
    public static GetUsrlsBean objectFromData(String str) {
        return new Gson().fromJson(str, GetUsrlsBean.class);
    }

    public List<ChapterItem> getList() {
        return ListX;
    }

    public void setList(List<ChapterItem> list) {
        ListX = list;
    }

    /**
     * Has no setters, so its values can only come from parsing. The list is written with Gson's
     * UPPER_CAMEL_CASE policy (BookCaseListAdapter, ReadActivity), hence the capitalised keys.
     */
    public static class ChapterItem {

        @com.google.gson.annotations.SerializedName("Chapter_id")
        private String chapter_id;
        @com.google.gson.annotations.SerializedName("Title")
        private String title;
        @com.google.gson.annotations.SerializedName("Url")
        private String url;

        public String getChapter_id() {
            return chapter_id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
