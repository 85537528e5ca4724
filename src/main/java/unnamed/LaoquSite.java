/*
 * Adapts the shared NovelSite scraping flow to a second site, whose requests and URLs use laoqu123
 * hosts while its tag names another; it reports itself as not online. A search sends the keyword
 * once as a searchkey form parameter. The reply is either a table of hits or a single book page,
 * which is parsed into one Novel. Book ids are the third path segment of /html/<group>/<id>/ URLs,
 * where group is the id without its last three digits. resolveUrl, buildSearchUrl and transformUrl
 * all build their URLs from that id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class LaoquSite extends NovelSite {
    LaoquSite(Context context, NovelSiteConfig sc) {
        super(context, sc);
    }

    @Override
    protected String getSiteTag() {
        return "www.d8qu.com";
    }

    @Override
    protected String getSiteName() {
        return "第八區小說網";
    }

    @Override
    protected String getBackupCookieHost() {
        return "http://www.laoqu123.com/html/118/118669/";
    }

    @Override
    protected boolean isOnline() {
        // Returns false to the base class for every call; the base class decides what that flag
        // changes.
        return false;
    }

    @Override
    protected String parseTitle(Document doc, SiteResponse response, boolean outline) {
        Element idea = doc.select("div.title > h1").first();
        return idea == null ? null : idea.text().trim();
    }

    @Override
    protected void search(int sq, String url, String keyword, boolean convertKeyword, NovelPageResult pageResult) throws IOException {
        // The keyword is converted before the request is built, so the form carries the converted
        // text.
        String key = (convertKeyword ? ChineseConverter.getInstance(getContext()).convert(keyword, false) : keyword);

        SiteRequest request = new SiteRequest.RequestBuilder()
                .setUrl("http://www.laoqu123.com/modules/article/search.php")
                .addFormParam(new FormParam("searchkey", key))
                .build();

        SiteResponse response = execute(request);

        // A failed search sets errmsg as message plus code and skips parsing.
        if (!response.isSuccessful()) {
            pageResult.err = true;
            pageResult.errmsg = response.message() + " (" + response.code() + ")";
        } else {
            parseSearchResults(response, pageResult);
        }
    }

    @Override
    protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
        Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
        Elements trs = doc.select("div#content > table.grid > tbody > tr");
        // More than one row means a header plus at least one hit; one row or none falls through to
        // single-book page parsing.
        if (trs.size() > 1) {
            // the first row is the table header
            trs.remove(0);
            for (Element tr : trs) {
                Novel novel = new Novel(this);
                // Cells are read by position: 0 holds the name link, 1 the intro, 2 the author and
                // 4 the update time, and 3 is skipped; rows without a link in cell 0 are dropped.
                Element a = tr.child(0).select("a").first();
                if (a != null) {
                    novel.name = a.text().trim();
                    novel.url = a.absUrl("href");
                    novel.intro = tr.child(1).text().trim();
                    novel.author = tr.child(2).text().trim();
                    novel.update = tr.child(4).text().trim();

                    pageResult.novels.add(novel);
                }
            }

            // The a.next link is preferred; otherwise the last pager link is used unless it points
            // to the current page, and a link whose text is "1" is rejected so paging cannot loop
            // back to the first page.
            if (pageResult.novels.size() > 1) {
                Elements as = doc.select("div.pagelink > a.next");
                Element a = as.first();
                if (a == null) {
                    a = doc.select("div.pagelink > a").last();
                    if (a != null && a.absUrl("href").equals(response.getFinalUrl())) a = null;
                }
                if (a != null && !a.text().trim().equals("1")) {
                    pageResult.nextpageurl = a.absUrl("href");
                }
            }
        } else {
            // A single-book page adds at most one Novel, and only when both its h1 and its button
            // link exist.
            Element p = doc.select("div#content div.bookmsg").first();
            if (p != null) {
                Novel novel = new Novel(this);

                Element h1 = p.select("div.right > h1").first();
                if (h1 != null) {
                    novel.name = h1.text().trim();

                    Element span = p.select("div.right > span.span_r").first();
                    if (span != null) {
                        // The author label is stripped, leaving just the name.
                        novel.author = span.text().replace("作者：", "").trim();
                    }
                    Element msg = p.select("div.msg").first();
                    if (msg != null) {
                        Element a = msg.select("div.msgcon > div.btn > a").first();
                        if (a != null) {
                            novel.url = a.absUrl("href");

                            Element div2 = msg.select("div.msgcon > div#msg_cont1").first();
                            if (div2 != null) {
                                novel.intro = div2.text().trim();
                            }
                            span = msg.select("div.msgnav > span").first();
                            if (span != null) {
                                // Group 1 captures everything between the category label and the
                                // update label, and group 2 a digits-dash-digits-dash-digits date;
                                // if the text does not match, category and update stay unset.
                                Pattern ptnmsg = Pattern.compile("类别：(.*)更新时间：(\\d+\\-\\d+\\-\\d+)");
                                Matcher mmsg = ptnmsg.matcher(span.text().trim());
                                if (mmsg.find()) {
                                    novel.category = mmsg.group(1).trim();
                                    novel.update = mmsg.group(2).trim();
                                }
                            }

                            pageResult.novels.add(novel);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parseContent(String clean_url, String raw_url, SiteResponse response, boolean image, boolean lowImageQuality, boolean outline, ChapterContent chapter, String savePath, ContentResult contentResult) throws IOException {
        // Chapter text lives in div#clickeye_content inside div#content; if it is missing, the
        // page is flagged unexpected.
        Element idea = HtmlParser.parse(response.getBodyString(), response.getFinalUrl()).select("div#content > div#clickeye_content").first();
        if (idea == null) {
            contentResult.unexpected = true;
            return;
        }
        Pattern ptt = Pattern.compile("\r|\n");
        Matcher matcher = ptt.matcher("");
        // Unlike the other site, this one cleans with true before fixing images; the order matters
        // because images are processed on the cleaned tree.
        cleanElement(idea, true);
        fixImages(idea, raw_url, image, lowImageQuality, savePath, chapter, true);

        // All CR and LF characters are stripped from the final HTML, as in the other site.
        matcher.reset(idea.html()).find();
        chapter.content = matcher.replaceAll("");
    }

    @Override
    protected void parseNovelList(String key, Document doc, SiteResponse response, NovelListResult listResult) {
        // Each div.book_li is one book; a page without any leaves listResult untouched.
        Elements lis = doc.select("div.book_li");
        if (lis.isEmpty()) {
            return;
        }
        Pattern ptndate = Pattern.compile("(\\d+\\-\\d+\\-\\d+)");
        // A single date matcher is reused via reset for every entry.
        Matcher mchineseconvert = ptndate.matcher("");
        for (Element li : lis) {
            Novel novel = new Novel(this);
            Element img = li.select("div.cover_img img").first();
            if (img != null) {
                novel.cover = img.absUrl("src");
            }
            // Entries without a title link are skipped, and the cover read just before is
            // discarded with them.
            Element a = li.select("div.jieshao > h2 > a").first();
            if (a == null) {
                continue;
            }
            novel.name = a.text().trim();
            novel.url = a.absUrl("href");
            // The first span is the author and the second the intro; further spans are ignored.
            Elements spans = li.select("div.jieshao > p > span");
            if (spans.size() > 0) {
                novel.author = spans.get(0).text().trim();
                if (spans.size() > 1) {
                    novel.intro = spans.get(1).text().trim();
                }
            }
            a = li.select("div.jieshao").first();
            // The update time is the first digits-dash-digits-dash-digits run found anywhere in
            // the entry's text block.
            if (a != null && mchineseconvert.reset(a.text()).find()) {
                novel.update = mchineseconvert.group().trim();
            }

            listResult.novels.add(novel);
        }
        // Same pager fallback as search, but without rejecting a link labelled "1".
        if (listResult.novels.size() > 1) {
            Elements as = doc.select("div.pagelink > a.next");
            Element a = as.first();
            if (a == null) {
                a = doc.select("div.pagelink > a").last();
                if (a != null && a.absUrl("href").equals(response.getFinalUrl())) a = null;
            }
            if (a != null) {
                listResult.nextpageurl = a.absUrl("href");
            }
        }
    }

    @Override
    protected void parseChapterList(Document doc, String url, SiteResponse response, String title, List<ChapterLink> chapterLinks, FetchStatus status) {
        Context context = getContext();
        // Only the last div.chapter under div.article is read, which matters when a page has more
        // than one such block.
        Element article = doc.select("div.article > div.chapter").last();
        if (article == null) {
            return;
        }
        Elements children = article.children();
        if (children.isEmpty()) {
            return;
        }
        isTraditionalChinese();
        ChineseConverter.getInstance(context);

        // Links are moved to the host of the list URL, keeping chapters on the same host the list
        // came from.
        String subDomain = Uri.parse(url).getHost();
        for (Element child : children) {
            // Children with class "name" become header entries with a name and no url; every other
            // child adds one link per li > a it contains.
            if (child.hasClass("name")) {
                ChapterLink link = new ChapterLink();
                link.name = child.text();
                chapterLinks.add(link);
                continue;
            }
            Elements lis = child.select("li > a");
            for (Element li : lis) {
                ChapterLink link = new ChapterLink();
                link.name = li.text();
                link.url = replaceUrlHost(li.absUrl("href"), subDomain);

                chapterLinks.add(link);
            }
        }
    }

    @Override
    public String getEncoding() {
        return "gbk";
    }

    @Override
    protected String buildChapterUrl(String url) {
        // Chapter list URLs are forced to the http scheme and the www host, while content URLs
        // below only have their host replaced.
        return replaceHost(url, "http", "www.laoqu123.com");
    }

    @Override
    protected String buildContentUrl(String url) {
        return replaceUrlHost(url, "www.laoqu123.com");
    }

    @Override
    protected String buildSearchUrl(String url) {
        String bookId = getBookId(url);
        return "http://m.laoqu123.com/book/" + bookId + "/";
    }

    /**
     * Returns the third path segment, e.g. /html/0/349/ gives "349"; paths with fewer than three
     * segments throw IndexOutOfBoundsException.
     */
    @Override
    public String getBookId(String url) {
        Uri uri = Uri.parse(url);
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments.get(2);
    }

    @Override
    public String resolveUrl(String hint) {
        Uri uri = Uri.parse(hint);
        List<String> pathSegments = uri.getPathSegments();
        String second = null;
        String bookId = null;

        if (pathSegments.size() >= 2) {
            second = pathSegments.get(0);
            second = second.toLowerCase();
            if (second.startsWith("book")) {
                bookId = pathSegments.get(1);
                bookId = bookId.toLowerCase();
                bookId = bookId.replace(".html", "");
                second = null;
            } else if (second.equalsIgnoreCase("html") && pathSegments.size() >= 3) {
                second = pathSegments.get(1);
                bookId = pathSegments.get(2);
            } else if (second.equalsIgnoreCase("modules")) {
                // The id comes from the query string; if it has no id parameter, the method
                // returns null.
                bookId = uri.getQueryParameter("id");
                second = null;
            } else if (TextUtils.isDigitsOnly(second) && TextUtils.isDigitsOnly(pathSegments.get(1))) {
                bookId = pathSegments.get(1);
            }
        }

        if (bookId == null) {
            return null;
        }

        // 第一个id的文件夹最后三位忽略
        if (second == null) {
            second = "0";
            if (bookId.length() > 3) {
                second = bookId.substring(0, bookId.length() - 3);
            }
        }

        //http://www.laoqu123.com/html/0/349/
        String book_url = "http://www.laoqu123.com/html/" + second + "/" + bookId + "/";
        return book_url;
    }

    @Override
    public String transformUrl(String url, boolean mobile) {
        String bookId = getBookId(url);
        if (bookId == null) {
            return null;
        }
        String short_id = "0";
        if (bookId.length() > 3) {
            short_id = bookId.substring(0, bookId.length() - 3);
        }
        //http://www.laoqu123.com/files/article/image/0/349/349s.jpg
        String cover_url = "http://www.laoqu123.com/files/article/image/" + short_id + "/" + bookId + "/" + bookId + "s.jpg";
        return cover_url;
    }
}
