/*
 * Carries one book's download record: ids, display text, a start/end chapter counter pair and a
 * state string. Values come from the full constructor or from the setters. Every field except
 * progressState travels through a Parcel, written and read in the same fixed order. LoadAdapter
 * reads start, end and state to draw each row and to pick what a tap does, and it changes state
 * and progressState on the same object in place.
 */
package com.fenbetec.reader.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3reader.book.R;

import unnamed.EventBus;

public class DownloadData implements Parcelable, EventBus.EventCallback {
    private String name;//书名
    private String coverUrl;//封面
    /**
     * LoadAdapter shows start against end both as a count and as the percent start*100/end.
     */
    private int start;//开始下载进度
    private int end;//结束下载进度
    private String state;//下载状态 "down":正在下载 "pause":暂停下载 "finished":下载完成 "wait":等待下载
    private String lastChapter;//上次下载到的章节
    private String author; //作者
    private String sourceid;
    private String bookid;
    /**
     * Label text that LoadAdapter shows while state is "down". It is not written to the Parcel, so
     * a copy rebuilt from one has it null.
     */
    private String progressState;
    private String cacheKey;

    public String getProgressState() {
        return progressState;
    }

    public void setProgressState(String progressState) {
        this.progressState = progressState;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getAuthor() {
        return author;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    /**
     * Leaves every String null and both counters at 0.
     */
    public DownloadData(){

    }

    /**
     * Takes bookid first, ahead of name, which differs from the field order, so callers must match
     * this argument order.
     */
    public DownloadData(  String bookid,String name, String coverUrl, int start, int end, String state, String lastChapter, String author, String sourceid, String cacheKey) {
        this.bookid = bookid;
        this.name = name;
        this.coverUrl = coverUrl;
        this.start = start;
        this.end = end;
        this.state = state;
        this.lastChapter = lastChapter;
        this.author = author;
        this.sourceid = sourceid;
        this.progressState = String.valueOf(R.string.suspend);
        this.cacheKey = cacheKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because reordering
     * either side shifts every later value into the wrong field.
     */
    protected DownloadData(Parcel in) {
        name = in.readString();
        coverUrl = in.readString();
        start = in.readInt();
        end = in.readInt();
        state = in.readString();
        lastChapter = in.readString();
        author =in.readString();
        sourceid =in.readString();
        bookid =in.readString();
        cacheKey = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(state);
        dest.writeString(lastChapter);
        dest.writeString(author);
        dest.writeString(sourceid);
        dest.writeString(bookid);
        dest.writeString(cacheKey);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };
}
