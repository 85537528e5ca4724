/*
 * Keeps one shared chapter list in a lazily created singleton, so code that stores a table of
 * contents with setList and code that reads it with getList see the same list.
 */
package com.fenbetec.reader.service;

import com.fenbetec.reader.bean.DownloadBean;
import com.fenbetec.reader.bean.base.Base;
import com.fenbetec.reader.bean.read.BookMixAToc;

import java.util.List;

public class Chpterbean extends Base {

    private static Chpterbean chpterbean ;
    /**
     * Null until setList runs, and getList hands back the stored reference as is.
     */
    private List<BookMixAToc.ChaptersBean> list ;

    public static Chpterbean getInstance(){
        if (chpterbean == null){
            synchronized (DownloadBean.class){
                if (chpterbean == null){
                    chpterbean = new Chpterbean();
                }
            }
        }
        return chpterbean;
    }

    public List<BookMixAToc.ChaptersBean> getList() {
        return list;
    }

    public void setList(List<BookMixAToc.ChaptersBean> list) {
        this.list = list;
    }
}
