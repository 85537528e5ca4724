/*
 * One novel as scraped from a site, with getters that produce the values NovelAdapter writes. When
 * a NovelSite is given, the getters resolve relative URLs through it, fall back to a site-built
 * cover URL, extract a book id, and pass text fields through ChineseConverter. Without a site,
 * conversion stays on and URLs are returned raw. Equality uses only the raw url field.
 */
package unnamed;

public class Novel {
    public String cover = null;
    public String name = null;
    public String url = null;
    public String category = null;
    public String intro = null;
    public String author = null;
    public String update = null;
    public boolean authoronly = false;
    public boolean vip = false;

    public boolean sep = false; //是否分页标签

    /**
     * transient keeps these out of Gson's default serialization, so only the public scraped fields
     * would appear there.
     */
    private transient NovelSite site = null;
    private transient ChineseConverter converter = null;
    private transient boolean converting = true;


    public Novel(NovelSite site) {
        this.site = site;
        this.converter = ChineseConverter.getInstance(site != null ? site.getContext() : null);
        // A site not set to traditional Chinese turns name, category, intro, author and update
        // conversion off.
        this.converting = site == null || site.isTraditionalChinese();
    }


    /**
     * A blank cover falls back to the site's transformUrl applied to the resolved URL. With no
     * site or no URL, the result is null.
     */
    public String getCover() {
        if (this.cover == null || this.cover.trim().length() == 0) {
            if (this.site != null && this.getUrl() != null) {
                return this.site.transformUrl(this.getUrl(), true);
            } else {
                return null;
            }
        } else {
            return this.cover;
        }

    }


    /**
     * name must be non-null, because it is trimmed unconditionally. The other text getters return
     * null for blank input instead.
     */
    public String getName() {
        if (this.converter != null)
            return this.converter.convert(this.name.trim(), this.converting);
        else
            return this.name.trim();
    }

    /**
     * A blank url gives null. Author-only entries keep their raw url and are not resolved through
     * the site.
     */
    public String getUrl() {
        if (this.url == null || this.url.trim().length() == 0) return null;
        if (this.site != null && !this.authoronly) {
            return this.site.resolveUrl(this.url);
        }
        return this.url;
    }


    /**
     * Author-only entries and blank URLs have no id. NovelAdapter uses a null id to force "sep" to
     * true. Without a site, the raw url serves as the id.
     */
    public String getNovelId() {
        if (this.url == null || this.url.trim().length() == 0 || this.authoronly) return null;

        if (this.site != null) {
            return this.site.getBookId(this.getUrl());
        }
        return this.url;
    }


    /**
     * Unlike the name, the category is converted without being trimmed.
     */
    public String getCategory() {
        if (this.category == null || this.category.trim().length() == 0) return null;
        if (this.converter != null)
            return this.converter.convert(this.category, this.converting);
        else
            return this.category;
    }


    /**
     * The intro is cut before conversion, so an 80-character intro is reduced to the first 50
     * characters of its trimmed text and then converted.
     */
    public String getIntro() {
        String intro = null;
        if (this.intro == null || this.intro.trim().length() == 0) return null;

        if (this.converter != null)
            intro = this.converter.convert(this.truncate(this.intro), this.converting);
        else
            intro = this.truncate(this.intro);
        return intro;
    }


    /**
     * The length test uses the trimmed text. A string of up to 50 trimmed characters is returned
     * as given, surrounding spaces included. A longer one is trimmed and cut to 50 chars.
     */
    private String truncate(String str) {
        if (str == null) return "";
        if (str.trim().length() <= 50) return str;
        return str.trim().substring(0, 50);
    }

    public String getAuthor() {
        if (this.author == null || this.author.trim().length() == 0) return null;
        if (this.converter != null)
            return this.converter.convert(this.author, this.converting);
        else
            return this.author;
    }


    public String getUpdate() {
        if (this.update == null || this.update.trim().length() == 0) return null;
        if (this.converter != null)
            return this.converter.convert(this.update, this.converting);
        else
            return this.update;
    }


    /**
     * Compares the raw url, not the resolved one, and two novels whose url is null are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Novel)) return false;
        String otherUrl = ((Novel) other).url;
        return otherUrl == null ? this.url == null : otherUrl.equals(this.url);
    }

}
