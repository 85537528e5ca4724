/*
 * Describes one book's download job: the chapter list, the start and end bounds, and flags for
 * started, cancelled, finished and paused. It is also an EventBus event and reports tag 33, the
 * same tag that DownloadProgress returns.
 */
package com.fenbetec.reader.bean.support;

import com.fenbetec.reader.bean.read.BookMixAToc;

import java.io.Serializable;
import java.util.List;

import unnamed.EventBus;

/**
 * 描述：下载队列
 */

public class DownloadQueue implements Serializable,EventBus.EventCallback {
    public String bookName;

    public String bookId;
    public List<BookMixAToc.ChaptersBean> list;
    public boolean isStartDownload = true;
    public boolean isCancel = false;
    public boolean isFinish = false;
    public boolean isPause = false;


    public int start;

    public int end;


    public DownloadQueue() {
    }

    public DownloadQueue(String bookName, List<BookMixAToc.ChaptersBean> list, int start, int end) {
        this.bookName = bookName;
        this.list = list;
        this.start = start;
        this.end = end;
    }

    @Override
    public int getTag() {
        return 33;
    }
}
