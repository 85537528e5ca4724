/*
 * Pulls a chapter's title and body out of raw page HTML with a source's regular expressions, then
 * cleans both with that source's removal patterns. parseChapter runs the flow, and only the body
 * passes through htmlToText and stripTags.
 */
package unnamed;

import com.fenbetec.reader.bean.read.ChapterRead;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterParser {
    public static ChapterRead.DataBean parseChapter(String html, String regContent, String regTitle,
                                                    String replaceContent, String replaceTitle) {
        Pattern patternContent = Pattern.compile(regContent, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Pattern patternTitle = Pattern.compile(regTitle, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcherTitle = patternTitle.matcher(html);

        String matchedTitle = "";
        // When the whole match is longer than one character, capture group 1 is taken; otherwise
        // the whole match is used. With no match the title stays empty.
        if (matcherTitle.find()) // 如果存在有效標題匹配
            matchedTitle = matcherTitle.group().length() > 1 ? matcherTitle.group(1) : matcherTitle.group();

        Matcher matcherContent = patternContent.matcher(html);

        String matchedContent = "";
        if (matcherContent.find()) // 如果存在有效總內容匹配
            matchedContent = matcherContent.group().length() > 1 ? matcherContent.group(1) : matcherContent.group();



        // 生成正文
        ChapterRead.DataBean dataBean = new ChapterRead.DataBean();
        // br and p tags become line breaks before stripTags removes the other tags, so paragraph
        // breaks survive. The title gets neither step and is not trimmed.
        String contentText = htmlToText(matchedContent).replaceAll(replaceContent, "");
        contentText = stripTags(contentText);
        String titleText = matchedTitle.replaceAll(replaceTitle, "");
        dataBean.setContent(contentText.trim());
        dataBean.setTitle(titleText);
        return dataBean;
    }

    public static String htmlToText(String html) {
        // Example: "x</p><p>y<br/>" becomes "x\n\ny\n" after the two tag swaps, and the last step
        // folds the double break to give "x\ny\n".
        return html.replaceAll("<br\\s*/*>", "\n")
                .replaceAll("</*p>", "\n")
                .replace("&nbsp;", " ")
                .replace("\r", "")
                .replaceAll("[\n]{2,}", "\n");
    }

    public static String stripTags(String html) {
        return Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("").trim();
    }
}
