package com.fenbetec.reader.bean.support;

import java.io.Serializable;

/**
 * 描述：书签
 */

public class BookMark implements Serializable {


    /**
     * chapter : 26
     * title : 第二十六章 嫖探迹象
     * startPos : 3890
     * endPos : 3971
     * desc :
     */

    public int chapter;
    public String title;
    public int startPos;
    public int endPos;
    /**
     * desc starts as an empty string, so it is not null unless it is set to null.
     */
    public String desc = "";
    public String date;
    public String sourceId;


}
