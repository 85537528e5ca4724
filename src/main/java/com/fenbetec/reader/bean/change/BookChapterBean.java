/*
 * Plain record for one chapter: its link, the owning bookId and a title, all Strings that are null
 * until set. No field is validated.
 */
package com.fenbetec.reader.bean.change;

/**
 * One chapter of a book (BOOK_CHAPTER_BEAN), keyed by its link.
 */
public class BookChapterBean {
    /**
     * link is kept as free text. Two chapters compare equal only if the caller compares these
     * strings itself.
     */
    private String link;
    private String bookId;
    private String title;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
