/*
 * Cuts a chapter's text out of a page with the rule's pattern, turns it into plain text, and
 * deletes every listed word.
 */
package unnamed

import java.util.regex.Pattern

/** Cuts a chapter's text out of its page by a source's rule and takes out the words the rule bans. */
object ContentFilter {
    fun filter(html: String, regContent: String, illegalWords: Array<String>?): String {
        val m = Pattern.compile(regContent, Pattern.DOTALL or Pattern.CASE_INSENSITIVE).matcher(html)
        // Uses the first capture group when the pattern has one, otherwise the whole match; no
        // match gives empty text.
        var text = if (m.find()) (if (m.groupCount() > 0) m.group(1) else m.group()) else ""
        text = ChapterParser.stripTags(ChapterParser.htmlToText(text))
        illegalWords?.forEach { text = text.replace(it, "") }
        return text
    }
}
