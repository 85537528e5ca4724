/*
 * Holds a list of recommended books, each a RecommendBooks record with display text, counts, a
 * ratio and several flags. The record exposes public fields and no accessors, and it is
 * Serializable so it can be written whole with Java serialization. Its unboxed numbers and flags
 * start at 0 and false when never set.
 */
package com.fenbetec.reader.bean.read;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

public class Recommend extends Base {
    private List<RecommendBooks> books;

    public List<RecommendBooks> getBooks() {
        return books;
    }

    public void setBooks(List<RecommendBooks> books) {
        this.books = books;
    }

    /**
     * No serialVersionUID is declared, so the serialized form's id is computed from the class, and
     * adding or changing a field makes older serialized copies unreadable.
     */
    public static class RecommendBooks implements Serializable {
        public String _id;
        public String title;
        public String author;
        public String cover;
        public String shortIntro;
        public String site;
        public String uri;
        public String updated;
        public String lastChapter;
        public int latelyFollower;
        public double retentionRatio;
        public int chaptersCount;
        public int isFav;
        public boolean isFromSD;
        public boolean hasCp;
        public boolean isTop;
        public boolean isSeleted;
        public boolean showCheckBox;
        public String path;
        public String recentReadingTime;
    }
}
