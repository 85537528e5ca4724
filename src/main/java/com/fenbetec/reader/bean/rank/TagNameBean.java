/*
 * Holds tag name entries grouped into male, female and other lists.
 */
package com.fenbetec.reader.bean.rank;

import com.fenbetec.reader.bean.base.Base;

import java.util.List;

public class TagNameBean extends Base {


    public List<TNameBean> male;
    public List<TNameBean> female;
    public List<TNameBean> other;

    public static class TNameBean {


        /**
         * name : 玄幻
         * ext : xuanhuan
         * bookCount : 123444
         */


        public String name;
        public String ext;
        public int bookCount;
        /**
         * Starts as an empty string, so url is not null unless something assigns null to it.
         */
        public String url ="";



    }


}
