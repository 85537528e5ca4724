/*
 * Keeps one lazily created shared instance that carries a list of DownloadQueue objects;
 * getInstance builds it on the first call under a class lock and returns that same instance
 * afterwards, and its list stays null until setList assigns it.
 */
package com.fenbetec.reader.bean;

import com.fenbetec.reader.bean.base.Base;
import com.fenbetec.reader.bean.support.DownloadQueue;

import java.util.List;

public class DownloadBean extends Base{

    private static DownloadBean downloadBean;

    public static DownloadBean getInstance(){
        if(downloadBean == null){
            synchronized (DownloadBean.class){
                if(downloadBean == null){
                    downloadBean = new DownloadBean();
                }
            }
        }
        return downloadBean;
    }

    private List<DownloadQueue> list;

    public List<DownloadQueue> getList() {
        return list;
    }

    public void setList(List<DownloadQueue> list) {
        this.list = list;
    }
}
