/*
 * Holds a list of book lists, each with an id, title, author, description, cover path, gender,
 * collector count and book count.
 */
package com.fenbetec.reader.bean.read;

import com.fenbetec.reader.bean.base.Base;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：书单
 */

public class BookLists extends Base {

    public List<BookListsBean> bookLists;

    /**
     * BookListsBean is an inner class, not a static one, so each instance is tied to an enclosing
     * BookLists instance.
     */
    public class BookListsBean implements Serializable {
        /**
         * _id : 589c422fd8281ee12ddc81bd
         * title : 尽欢三月父子深度聊：中国版“大饭店”
         * desc : 最像李安的国产电影导演，《推仓》灵美刻画人生道路的无奈、执着、宽恕，此四月没错过。
         * cover : /cover/45/92/4592aed330d711b329aadc7e72936480
         * gender : male
         * collectorCount : 13
         * bookCount : 2
         */

        public String _id;
        public String title;
        public String author;
        public String desc;
        public String cover;
        public String gender;
        public int collectorCount;
        public int bookCount;
    }
}
