/*
 * Holds a list of tag-matched books, and lets each entry be filled from a NetNovel whose getters
 * supply the author, category, cover, intro, title, site, chapter count, id and url.
 */
package com.fenbetec.reader.bean.rank;

import java.io.Serializable;
import java.util.List;

import org.fennorel.atomic.m.NetNovel;

/**
 * 描述：TagsListBean
 */

public class TagsListBean implements Serializable {
    public List<TagBook> books;

    public static class TagBook {
        public String cover;
        public String author;
        public String site;
        public String title;
        public String uri;
        public String cat;

        public String majorCate;
        public String minorCate;
        public String shortIntro;
        public int latelyFollower;
        public String retentionRatio;
        public int status;
        public List<String> tags;
        public String lastChapter;
        public int chapterCount;
        public String _id;

        /**
         * Overwrites only the nine fields it maps. majorCate, minorCate, latelyFollower,
         * retentionRatio, status, tags and lastChapter keep whatever they held. The intro goes
         * into shortIntro and resid goes into _id.
         */
        public void formNetNovel(NetNovel netNovel){
            this.author = netNovel.getAuthor();
            this.cat = netNovel.getCategory();
            this.cover = netNovel.getCover();
            this.shortIntro = netNovel.getIntro();
            this.title = netNovel.getName();
            this.site = netNovel.getSite();
            this.chapterCount = netNovel.getChapter();
            this._id = netNovel.getResid();
            this.uri = netNovel.getUrl();
        }

    }
}
