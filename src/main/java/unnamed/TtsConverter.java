/*
 * Marks up chapter HTML for text-to-speech by wrapping each line in an anchor with class "tts" and
 * a running number. convertToTtsBody normalizes the content through HtmlParser, splits it into
 * <br> lines or <p> lines, and returns the rewritten HTML together with the next unused number. A
 * caller can pass that number as the offset for the next chunk to keep numbering continuous.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TtsConverter {
    private final static String TAG = TtsConverter.class.getSimpleName();
    private final static Logger LOG = LoggerFactory.getLogger(TAG);


    //TTS body
    public static class TtsBody {
        private String body;
        /**
         * Holds the number after the last one assigned, which is the offset for the next call.
         */
        public int offset;

        TtsBody(String body, int offset) {
            this.body = body;
            this.offset = offset;
        }

        public String getBody() {
            return body;
        }
    }


    public static TtsBody convertToTtsBody(final String baseUrl, final String content, int offset) {

        long time1 = System.currentTimeMillis();
        // content must be non-null, because its length is logged before parsing.
        LOG.debug("convertToTTSBody: {}", content.length());
        String html =  HtmlParser.parse(content, baseUrl).html();

        Pattern pattern;
        String before, after;

        // <br> mode is used if the tag appears anywhere. Since "." does not match newlines, each
        // match stays within one line, and the greedy group runs to the end of that line in <br>
        // mode, or to the line's last </p> in <p> mode.
        if (html.contains("<br>")) {
            before = "<br>";
            after = "";
            pattern = Pattern.compile("<br>(.*)");
        } else {
            before = "<p>";
            after = "</p>";
            pattern = Pattern.compile("<p>(.*)</p>");
        }


        StringBuilder sb = new StringBuilder();
        Matcher matcher = pattern.matcher(html);
        int index = 0;
        while (matcher.find()) {
            String matched = matcher.group(1);
            // Text between matches is copied unchanged, so only the matched lines are rewritten.
            String sub = html.substring(index, matcher.start());
            sb.append(sub);
            sb.append(before);
            // Whitespace-only lines get no anchor but still use up a number. With offset 5,
            // "<p>A</p>\n<p>B</p>" gives anchors tl='5' and tl='6', and the returned offset is 7.
            if (matched.trim().replaceAll("\\s+", "").length() > 0) {
                sb.append("<a class='tts' tl='").append(offset).append("' name='rl_").append(offset).append("'>")
                        .append(matched)
                        .append("</a>")
                        .append(after);
            }
            index = matcher.end();
            offset++;
        }

        // Text after the last match is appended as is. With no match at all, the output is the
        // parsed HTML and the offset is unchanged.
        String output = sb.append(html.substring(index)).toString();
        long time2 = System.currentTimeMillis();
        LOG.debug("convertToTTSBody: spent: {}, length: {}", time2 - time1, output.length());
        return new TtsBody(output, offset);
    }
}
