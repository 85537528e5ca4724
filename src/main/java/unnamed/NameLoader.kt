/*
 * Searches the current book's site by author name through the proxy, giving null for replies under
 * 10 characters, else the text after convertToTraditional.
 */
package unnamed

class NameLoader(private val source: NovelSource, private val name: String) : () -> String? {
    override fun invoke(): String? {
        val output = source.proxy.searchNovelsByAuthor(source.book.url, name)

        if (10 > output.length) {
            return null
        } else {
            return output.convertToTraditional(source.ctx)
        }

    }
}
