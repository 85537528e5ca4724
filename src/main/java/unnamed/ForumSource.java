/*
 * Shared base for forum-thread sources: it marks them as multi-page and cookie-based, treats a
 * saved cookie as a login only when it contains "_auth", and appends sort filters to listing URLs.
 * Subclasses also get helpers that write previous/next post navigation into HTML, pull the forum's
 * message or error text from a page, and read a thread id from a URL.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class ForumSource extends NovelSite {

    public ForumSource(Context context, NovelSiteConfig siteConfig) {
        super(context, siteConfig);
    }

    @Override
    protected boolean isMultiPage() {
        return true;
    }

    @Override
    protected boolean needsCookies() {
        return true;
    }

    @Override
    protected boolean hasLoginCookie() {
        return true;
    }

    @Override
    protected boolean hasSavedCookie() {
        String cookie = getSiteCookie(getSiteIndex());
        return cookie != null && cookie.contains("_auth");
    }

    @Override
    protected String rewriteUrlPage(String url, int type) {
        // The page URL is returned with the filter fragment appended; an empty fragment leaves it
        // unchanged.
        return url + buildSortFilter(url, type);
    }

    protected String buildSortFilter(String url, int type) {
        String filter;
        Uri uri = Uri.parse(url);

        // An existing filter parameter wins and nothing is added. Otherwise type selects a
        // fragment starting with "&", so it extends a query the URL already has. Types 2 and 3 add
        // nothing when the URL contains a "-<digits>-" run. Any other type adds "&filter=typeid"
        // only when a typeid parameter is present.
        if (!TextUtils.isEmpty(uri.getQueryParameter("filter")))
            filter = "";
        else
            switch (type) {
                case 4:
                    filter = "&filter=author&orderby=dateline";
                    break;
                case 1:
                    filter = "&filter=lastpost&orderby=lastpost";
                    break;
                case 2:
                    filter = Pattern.compile("\\-\\d+\\-").matcher(url).find()
                            ? "" : "&filter=heat&orderby=heats";
                    break;
                case 3:
                    filter = Pattern.compile("\\-\\d+\\-").matcher(url).find()
                            ? "" : "&filter=hot";
                    break;
                case 5:
                    filter = "&filter=reply&orderby=replies";
                    break;
                case 6:
                    filter = "&filter=reply&orderby=views";
                    break;
                default:
                    filter = !TextUtils.isEmpty(uri.getQueryParameter("typeid"))
                            ? "&filter=typeid" : "";
                    break;
            }
        return filter;
    }

    protected final void appendChapterNav(StringBuilder content, String title, int postOridinal) {
        content.append("<br/>");
        content.append("<div class='chapterpos'>");
        // The previous link is only written after the first post. Ordinal 0 yields just a next
        // link to "#post_1" and the anchor "post_0" holding the title, so each post's anchor is
        // the target of its neighbours' links.
        if (postOridinal > 0) {
            content.append("<a class='deco' href='#post_").append(postOridinal - 1).append("'");
            content.append(" style='font-size: 0.8em;'>");
            content.append("上一篇");
            content.append("</a> | ");
        }
        content.append("<a class='deco' href='#post_").append(postOridinal + 1).append("'");
        content.append(" style='font-size: 0.8em;'>");
        content.append("下一篇");
        content.append("</a> | ");
        content.append("<a name='post_").append(postOridinal).append("' ");
        content.append("style='font-size: 0.8em;'>");
        content.append(title);
        content.append("</a>");
        content.append("</div>");
    }

    protected final String parseMessageText(Document doc) {
        Element msgElem = doc.select("div#messagetext").first();
        if (msgElem != null) {
            String displayStyle = msgElem.attr("style");
            boolean hasStyle = displayStyle != null;
            // The message is used only when its style lacks "display: none" and it lacks class
            // alert_right; scripts and the left button paragraph are removed before its text is
            // taken.
            boolean showMsg = !(hasStyle ? displayStyle.contains("display: none")
                    : msgElem.hasClass("alert_right")) && !msgElem.hasClass("alert_right");

            if (showMsg) {
                msgElem.select("script").remove();
                Element leftBtn = msgElem.select("p.alert_btnleft").first();
                if (leftBtn != null)
                    leftBtn.remove();
                return msgElem.text();
            }
        }

        // Otherwise an alert_error block's text is returned, or null when the page has neither.
        Element errorText = doc.select("div.alert_error").first();
        return errorText != null ? errorText.text() : null;
    }

    @Override
    public String getBookId(String url) {
        // thread id from "/thread-<id>-" paths or the "tid" query parameter
        String bookId = null;

        // A path like "/thread-123-1-1.html" gives "123"; when there is no such path, an absent or
        // blank tid parameter gives null.
        Matcher matcher = Pattern.compile("/thread\\-(\\d+)\\-").matcher(url);
        if (matcher.find())
            bookId = matcher.group(1);
        else {
            Uri uri = Uri.parse(url);
            bookId = uri.getQueryParameter("tid");
            if (bookId == null || bookId.trim().length() <= 0)
                bookId = null;
        }

        return bookId;
    }
}
