/*
 * Holds one book's details as deserialized fields and converts them into the app's BookDetailBean
 * shape. The conversion copies a subset of fields into a single DataBean wrapped in a one-element
 * list, and the remaining fields play no part in it.
 */
package com.fenbetec.reader.bean.bookinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：书籍详情
 */

public class XMiDetailBean implements Serializable {

    public String _id;
    public boolean _le;
    public String title;
    public String cover;
    public String author;
    public String longIntro;
    public String cat;
    public String site;
    public int banned;
    public int followerCount;
    public boolean hasCp;
    public String updated;
    public int chaptersCount;
    public String lastChapter;
    public int latelyFollower;
    public String retentionRatio;
    public String creater;
    public String thirdFlagsUpdated;
    public String majorCate;
    public String minorCate;
    public int tagStuck;
    public String type;
    public int serializeWordCount;
    public boolean hasNotice;
    public int postCount;
    public boolean cpOnly;
    public boolean hasCmread;
    public boolean isSerial;
    public int wordCount;
    public String tocUpdated;
    public int totalFollower;
    public Object totalPoint;
    public Object writingPoint;
    public int tocCount;
    public Object dramaPoint;
    public int gradeCount;
    public int reviewCount;
    public List<String> tocs;
    public List<String> categories;
    public List<String> tags;

    /**
     * Builds a new BookDetailBean on each call, and no field is checked for null before it is
     * handed to the setters.
     */
    public BookDetailBean formatBookDetailBean(){
        BookDetailBean bookDetailBean=new BookDetailBean();
        BookDetailBean.DataBean tempData=new BookDetailBean.DataBean();
        tempData.setSource_id(_id);
        tempData.setCover(cover);
        tempData.setAuthor(author);
        tempData.setName(title);
        tempData.setLast_update_content(lastChapter);
        tempData.setLast_update_time(updated);
        tempData.setCategory(cat);
        // finish_type is the inverse of isSerial as a string: a serial book gives "0" and any
        // other book gives "1".
        tempData.setFinish_type(isSerial?"0":"1");
        tempData.setChapters(chaptersCount);
        tempData.setIntro(longIntro);
        // The result always carries exactly one DataBean, so getData() on it returns a list of
        // size 1.
        List<BookDetailBean.DataBean> list=new ArrayList<>();
        list.add(tempData);
        bookDetailBean.setData(list);
        return bookDetailBean;
    }
}
