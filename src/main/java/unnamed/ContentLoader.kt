/*
 * Fetches a novel list page for url and page n from the proxy, giving null for replies under 10
 * characters, else the text after convertToTraditional.
 */
package unnamed

class ContentLoader(private val source: NovelSource, private val url: String, private val n: Int) : () -> String? {
    override fun invoke(): String? {
        val output = source.proxy.getNovelList(url, n)

        if (10 > output.length) {
            return null
        } else {
            return output.convertToTraditional(source.ctx)
        }

    }
}
