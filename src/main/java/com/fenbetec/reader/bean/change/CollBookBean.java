/*
 * A reader-side book record with identity, descriptive text, counts, two boolean flags, a lastRead
 * string and a chapter list. All fields are private and set only through setters. No method
 * derives anything, and the chapter list is stored and returned as the same reference.
 */
package com.fenbetec.reader.bean.change;

import java.util.List;

/**
 * A book opened in the reader (COLL_BOOK_BEAN); bookChapters is set by the reader, not stored here.
 */
public class CollBookBean {
    private String _id;
    private String title;
    private String cover;
    private String shortIntro;
    private int latelyFollower;
    private double retentionRatio;
    private int chaptersCount;
    private String lastChapter;
    private boolean isLocal;
    private boolean isUpdate;
    /**
     * lastRead is text. Anything that orders books by it compares strings.
     */
    private String lastRead;
    /**
     * Starts null. The getter hands back the stored list itself, so adding or removing chapters
     * through it changes this object's chapters.
     */
    private List<BookChapterBean> bookChapters;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public double getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(double retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    /**
     * The getter is named isLocal but the setter is setIsLocal. Bean-style tools pairing by name
     * may not link them as one property.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Here the flag uses a get prefix, unlike isLocal, so the two boolean properties follow
     * different naming patterns.
     */
    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }
}
