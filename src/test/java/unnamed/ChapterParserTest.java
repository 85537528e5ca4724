/*
 * Checks that ChapterParser.parseChapter cuts a chapter's title and text out of raw page HTML
 * using the patterns passed to it. The fourth argument marks text to drop from the content. The
 * expected results fix the clean-up rules: breaks become newlines, inline tags are stripped, and
 * surrounding blank lines are trimmed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.fenbetec.reader.bean.read.ChapterRead;

import org.junit.Test;

/**
 * Chapter pages shaped like the two sources of the stand-in server, cut with those sources' rules.
 */
public class ChapterParserTest {

    @Test
    public void cutsTitleAndTextAndDropsTheEndMark() {
        String page = "<html><head><meta charset=\"utf-8\"><title>第二章 信號</title></head><body>"
                + "<div class=\"nav\">首頁 &gt; 星海拾荒</div><h1>第二章 信號</h1>"
                + "<div id=\"content\">凌晨三點，雷達上出現了一段規律的脈衝。<br/>"
                + "它來自一片早在三百年前就被標記為空無一物的星域。<br/>本章完</div>"
                + "<div class=\"foot\">上一章 | 目錄 | 下一章</div></body></html>";

        // The content pattern stops at the first closing div, so the navigation and footer divs
        // stay out. The expected text has no trailing newline, so the end mark and the break
        // before it both go.
        ChapterRead.DataBean chapter = ChapterParser.parseChapter(page,
                "<div id=\"content\">(.*?)</div>", "<h1>(.*?)</h1>", "本章完", "^\\s+");

        assertEquals("第二章 信號", chapter.getTitle());
        assertEquals("凌晨三點，雷達上出現了一段規律的脈衝。\n它來自一片早在三百年前就被標記為空無一物的星域。",
                chapter.getContent());
    }

    @Test
    public void cutsAcrossLinesAndDropsTheSitesAdvert() {
        String page = "<html>\r\n<head><meta charset=\"gbk\"><title>星海拾荒_第一章 拾荒者</title></head>\r\n<body>\r\n"
                + "<H2 class=\"t\">第一章 拾荒者</H2>\r\n<div class=\"txt\">\r\n(頂點文學 手機版)拾荒船「灰雀號」已經在碎星帶漂了四十天。<br />\r\n"
                + "船長說，再撿不到值錢的東西，大家就只能吃<b>壓縮餅乾</b>過年了。</div>\r\n</body></html>";

        // The title pattern is lower-case while the page has <H2>, and the content spans CRLF
        // lines, so matching must ignore case and let the dot cross line ends. The expected text
        // also drops the bracketed advert, the <b> tags and the leading line break, and turns "<br
        // />\r\n" into one newline.
        ChapterRead.DataBean chapter = ChapterParser.parseChapter(page,
                "<div class=\"txt\">(.*?)</div>", "<h2 class=\"t\">(.*?)</h2>", "\\(頂點文學.*?\\)", "");

        assertEquals("第一章 拾荒者", chapter.getTitle());
        assertEquals("拾荒船「灰雀號」已經在碎星帶漂了四十天。\n船長說，再撿不到值錢的東西，大家就只能吃壓縮餅乾過年了。",
                chapter.getContent());
    }
}
