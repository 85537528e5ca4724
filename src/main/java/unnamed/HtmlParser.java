/*
 * Parses HTML with Jsoup; parseHtml passes no base URI, and a null base is handled the same way.
 */
package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlParser {

    /**
     * Parses a page; relative links resolve against baseUri.
     */
    public static Document parse(String html, String baseUri) {
        return Jsoup.parse(html, baseUri == null ? "" : baseUri);
    }

    public static Document parseHtml(String html) {
        return parse(html, "");
    }
}
