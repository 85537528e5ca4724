/*
 * Event that carries a book id, the current chapter and a progress state text, and reports tag 33
 * to the EventBus.
 */
package com.fenbetec.reader.bean.support;

import unnamed.EventBus;

public class DownloadProgress implements EventBus.EventCallback  {


    public DownloadProgress(String bookId, int curchapter, String progressstate) {
        this.bookId = bookId;
        this.curchapter = curchapter;
        this.progressstate = progressstate;
    }

    public String bookId;
    public int curchapter;
    public String progressstate;

    @Override
    public int getTag() {
        return 33;
    }
}
