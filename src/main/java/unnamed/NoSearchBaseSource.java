/*
 * Base for sources with no search or novel listing. The search, search-result and novel-list hooks
 * are empty and final, and the backup cookie host is null, so subclasses supply only book, chapter
 * and content parsing.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

import org.jsoup.nodes.Document;

public abstract class NoSearchBaseSource extends NovelSite
{

	public NoSearchBaseSource(Context context, NovelSiteConfig config)
	{
		super(context, config);
	}

	@Override
	protected final String getBackupCookieHost()
	{
		return null;
	}
	
	@Override
	protected final void search(int page, String url, String key, boolean cacheEnabled, NovelPageResult result) throws IOException { }

	@Override
	protected final void parseSearchResults(SiteResponse resp, NovelPageResult result){ }

	@Override
	protected final void parseNovelList(String url, Document doc, SiteResponse resp, NovelListResult result) { }

}
