/*
 * Declares a site whose isOnline returns false; its search and parsing hooks do nothing,
 * parseTitle and getBookId return null, and parseChapterList only flags the fetch status as
 * unexpected.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.jsoup.nodes.Document;

public class Site18x extends NovelSite {

	public Site18x(Context context, NovelSiteConfig config) {
		super(context, config);
	}

	@Override
	protected String getSiteTag() {
		return "18x";
	}

	@Override
	protected String getSiteName() {
		return "異色文學";
	}

	@Override
	protected String getBackupCookieHost() {
		// No backup cookie host is provided for this site.
		return null;
	}
	
	@Override
	protected boolean isOnline() {
		return false;
	}

	@Override
	protected void search(final int retrieval, final String siteTag, String keyword, final boolean s2tChecked, final NovelPageResult pageResult) throws IOException {
	}
	
	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult pageResult) {
		
	}

	@Override
	protected void parseContent(String bookUrl, String currentChapterUrl, SiteResponse response, boolean nosound, boolean nobr, boolean nohtml, ChapterContent chapterResult, String corrupt, ContentResult relogin) throws IOException {
		
	}

	@Override
	protected void parseNovelList(String url, Document currentPage, SiteResponse response, NovelListResult listResult) {
		
	}

	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean nocache) {
		return null;
	}

	@Override
	protected void parseChapterList(Document doc, String txtSearchKey, SiteResponse response, String sitename, List<ChapterLink> chapters, FetchStatus status) {
		// Adds no chapters; any chapter-list fetch for this site ends marked unexpected.
		status.unexpected = true;
	}

	@Override
	public String getEncoding() {
		// Declares UTF-8 via the "utf8" alias, matching the other site.
		return "utf8";
	}

	@Override
	public String getBookId(String originBookUrl) {
		return null;
	}

}
