/*
 * Records a reading position as a book id, a source id, and chapter and page indexes. The two ints
 * default to 0, so a new record points at chapter 0, page 0 until set. The strings stay null.
 */
package com.fenbetec.reader.bean.change;

/**
 * Where a book was left (BOOK_RECORD_BEAN): its source, chapter and page.
 */
public class BookRecordBean {
    private String bookId;
    private String sourceId;
    /**
     * Nothing bounds these ints. A negative or out-of-range chapter or pagePos is stored
     * unchanged.
     */
    private int chapter;
    private int pagePos;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }
}
