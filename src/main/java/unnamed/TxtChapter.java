/*
 * Chapter record pairing a title, link and book id with start and end offsets; toString shows only
 * the title and offsets.
 */
package unnamed;

/**
 * 文本章节实体
 */
public class TxtChapter {
    /** 章节名  */
    String title;
    /** 章节链接 */
    String link;
    /** 绑定书籍ID */
    String bookId;
    /** 章节的起始坐标  */
    long start;
    /**  章节的终止坐标  */
    long end;

    /**
     * The no-argument form leaves every field unset so code in this package can fill them
     * directly, as TxtChapterLoader does.
     */
    public TxtChapter() {}

    public TxtChapter(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getBookId() {
        return bookId;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "TxtChapter{" +
                "title='" + title + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
