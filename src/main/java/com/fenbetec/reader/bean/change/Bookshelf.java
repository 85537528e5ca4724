/*
 * A serializable shelf entry whose fields are public and also have getters and setters, so writes
 * can skip the setters. Two timestamps are boxed Longs that start at 0, and source starts as an
 * empty string. The no-argument constructor keeps those defaults, while the all-argument one
 * overwrites every field, null included. Derived values come from getUnreadCount, which reads
 * curChapter and ext3, and from setRecentReadingTime, which writes the millisecond and text forms
 * of the reading time together.
 */
package com.fenbetec.reader.bean.change;

import java.io.Serializable;

/**
 * One shelf row of BOOKSHELF (BookshelfDao). Ids starting with '_' are read-log rows (status 1).
 */
public class Bookshelf implements Serializable {
    /**
     * Public mutable fields let any caller change state directly. No getter or setter adds logic
     * except the two derived methods further down.
     */
    public String _id;
    public int tagId;
    public String author;
    public String cover;
    public String shortIntro;
    public String title;
    public boolean hasCp;
    public boolean isTop;
    public boolean isSeleted;
    public boolean showCheckBox;
    public boolean isFromSD;
    public String path;
    public int latelyFollower;
    public double retentionRatio;
    public String updated;
    public int chaptersCount;
    public String lastChapter;
    public String recentReadingTime;
    /**
     * Boxed Longs start at 0L here, but the full constructor and the setters accept null, and
     * unboxing a null then throws.
     */
    public Long timeUpdate = 0L;
    public Long timeReading = 0L;
    public int status;
    public String remoteUrl;
    /**
     * The empty-string default applies only to the no-argument path. The full constructor can
     * replace it with null.
     */
    public String source = "";
    public int ext1;
    public int ext2;
    public int ext3;
    public String exta;
    public String extb;
    public String extc;
    public int curChapter;
    public int pos1;
    public int pos2;

    /**
     * Leaves every field at its initial value: 0, false or null, with timeUpdate and timeReading
     * at 0L and source at "".
     */
    public Bookshelf() {
    }

    /**
     * Parameters map one to one onto the fields in declaration order. With many adjacent ints and
     * booleans, swapped arguments still compile, so argument order must match exactly.
     */
    public Bookshelf(String _id, int tagId, String author, String cover, String shortIntro, String title, boolean hasCp,
            boolean isTop, boolean isSeleted, boolean showCheckBox, boolean isFromSD, String path, int
            latelyFollower, double retentionRatio, String updated, int chaptersCount, String lastChapter, String
            recentReadingTime, Long timeUpdate, Long timeReading, int status, String remoteUrl, String source,
            int ext1, int ext2, int ext3, String exta, String extb, String extc, int curChapter, int pos1, int
            pos2) {
        this._id = _id;
        this.tagId = tagId;
        this.author = author;
        this.cover = cover;
        this.shortIntro = shortIntro;
        this.title = title;
        this.hasCp = hasCp;
        this.isTop = isTop;
        this.isSeleted = isSeleted;
        this.showCheckBox = showCheckBox;
        this.isFromSD = isFromSD;
        this.path = path;
        this.latelyFollower = latelyFollower;
        this.retentionRatio = retentionRatio;
        this.updated = updated;
        this.chaptersCount = chaptersCount;
        this.lastChapter = lastChapter;
        this.recentReadingTime = recentReadingTime;
        this.timeUpdate = timeUpdate;
        this.timeReading = timeReading;
        this.status = status;
        this.remoteUrl = remoteUrl;
        this.source = source;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.exta = exta;
        this.extb = extb;
        this.extc = extc;
        this.curChapter = curChapter;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    /**
     * Chapters left to read: -1 while the book was never opened, else ext3 (0 when all are read).
     */
    public int getUnreadCount() {
        // Trace: curChapter 0 and ext3 5 gives -1. curChapter 3 and ext3 7 gives 7. A negative
        // curChapter also gives -1, because only values above 0 pass.
        return curChapter > 0 ? ext3 : -1;
    }

    /**
     * Marks the book as read now; the shelf orders by timeReading.
     */
    public void setRecentReadingTime() {
        // A single clock read feeds both fields. The Long and the String therefore hold the same
        // millisecond value, and recentReadingTime is just its decimal text.
        this.timeReading = System.currentTimeMillis();
        this.recentReadingTime = String.valueOf(this.timeReading);
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boolean accessors here use a get prefix, getHasCp and getIsTop, rather than is. Any
     * reflection-based mapping must look for these exact names.
     */
    public boolean getHasCp() {
        return hasCp;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean getIsSeleted() {
        return isSeleted;
    }

    public void setIsSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }

    public boolean getShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public boolean getIsFromSD() {
        return isFromSD;
    }

    public void setIsFromSD(boolean isFromSD) {
        this.isFromSD = isFromSD;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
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

    public String getRecentReadingTime() {
        return recentReadingTime;
    }

    /**
     * This overload sets only the text. timeReading keeps its old value, so the two fields can
     * then disagree.
     */
    public void setRecentReadingTime(String recentReadingTime) {
        this.recentReadingTime = recentReadingTime;
    }

    public Long getTimeUpdate() {
        return timeUpdate;
    }

    /**
     * Accepts null, and the class never substitutes the 0L default afterwards.
     */
    public void setTimeUpdate(Long timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    public Long getTimeReading() {
        return timeReading;
    }

    public void setTimeReading(Long timeReading) {
        this.timeReading = timeReading;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getExt1() {
        return ext1;
    }

    public void setExt1(int ext1) {
        this.ext1 = ext1;
    }

    public int getExt2() {
        return ext2;
    }

    public void setExt2(int ext2) {
        this.ext2 = ext2;
    }

    public int getExt3() {
        return ext3;
    }

    public void setExt3(int ext3) {
        this.ext3 = ext3;
    }

    public String getExta() {
        return exta;
    }

    public void setExta(String exta) {
        this.exta = exta;
    }

    public String getExtb() {
        return extb;
    }

    public void setExtb(String extb) {
        this.extb = extb;
    }

    public String getExtc() {
        return extc;
    }

    public void setExtc(String extc) {
        this.extc = extc;
    }

    public int getCurChapter() {
        return curChapter;
    }

    public void setCurChapter(int curChapter) {
        this.curChapter = curChapter;
    }

    public int getPos1() {
        return pos1;
    }

    public void setPos1(int pos1) {
        this.pos1 = pos1;
    }

    public int getPos2() {
        return pos2;
    }

    public void setPos2(int pos2) {
        this.pos2 = pos2;
    }
}
