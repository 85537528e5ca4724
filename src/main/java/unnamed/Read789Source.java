/*
 * Scrapes a forum-style novel site in which each novel is a discussion thread. Searching and forum
 * listings turn thread links into Novel entries by reading the title text for the name, author and
 * update marker. Loading a book fetches the thread page first. If that page links to an attachment
 * on the r.read789.com host, fetchChapterList follows the link, and parseChapterList then builds
 * numbered page links from that page's pager. Each page's content is the `div.text` block followed
 * by text that is unescaped from hidden spans.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Read789Source extends ForumSource
{
	public Read789Source(Context context, NovelSiteConfig siteconfig)
	{
		super(context, siteconfig);
	}
	@Override
	protected boolean isEnabled()
	{
		return false;
	}
	@Override
	protected String getUserAgent()
	{
		return getDesktopUserAgent();
	}
	@Override
	protected String getBackupHost()
	{
		return "http://www.read789.com/member.php?mod=logging&action=login&mobile=no";
	}
	@Override
	protected String getSiteTag()
	{
		return "www.read789.com";
	}
	@Override
	protected String getSiteName()
	{
		return "閱讀線";
	}
	@Override
	protected int getSiteIndex()
	{
		return 48;
	}
	@Override
	protected String getBackupCookieHost()
	{
		return "http://www.read789.com/thread-84603-1-1.html";
	}
	@Override
	protected boolean isDefaultDisplay()
	{
		return true;
	}

	/**
	 * Attachment-name titles lose a lowercase ".txt" suffix, so "abc.txt" becomes "abc". Otherwise
	 * the thread subject is used, reduced to the text between 《 and 》 when both are present; the
	 * greedy group runs from the first 《 to the last 》.
	 */
	@Override
	protected String parseTitle(Document doc, SiteResponse response, boolean subpage)
	{
		Element e = doc.select("p.attnm > span").first();
		if (e != null)
		{
			final String title = e.text().trim();
			return title.toLowerCase().endsWith(".txt") ? title.replace(".txt", "") : title;
		}
		else if ((e = doc.select("span#thread_subject").first()) == null)
			return null;
		else
		{
			final String title = e.text().trim();
			final Pattern pattern = Pattern.compile("《(.+)》");
			Matcher m = pattern.matcher(title);
			if (m.find())
				return m.group(1);
			else
				return title;
		}
	}
	@Override
	protected void search(int page, String initialKeyword, String searchText, boolean filterAdult, NovelPageResult output) throws IOException
	{
		final Context context = getContext();
		// With filterAdult the keyword goes through ChineseConverter (flag true) before being
		// URL-encoded in the site's utf8 encoding.
		String url = "http://www.read789.com/s.aspx?srchtxt=" + URLEncoder.encode(filterAdult ? ChineseConverter.getInstance(context).convert(searchText, true) : searchText, getEncoding());
		// A null initialKeyword leaves the fid parameter empty; otherwise the keyword is sent as
		// the forum id.
		url = initialKeyword == null ? url + "&fid=" : url + "&fid=" + initialKeyword;

		final SiteResponse response = execute(new SiteRequest.RequestBuilder().setUrl(url).build());
		if (!response.isSuccessful())
		{
			output.err = true;
			output.errmsg = response.message() + " (" + response.code() + ")";
		}
		else
			parseSearchResults(response, output);
	}
	/**
	 * A single Matcher is reused for three patterns through reset plus usePattern, always on the
	 * trimmed link text. For "《Foo》作者：Bar【x】" this gives name Foo and author Bar, because the
	 * author group stops at the first 【.
	 */
	@Override
	protected void parseSearchResults(SiteResponse response, NovelPageResult output)
	{
		final Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		final Elements elements = doc.select("ul.searchText > li");
		if (elements.isEmpty())
			return;
		final Pattern patternInfo = Pattern.compile("《(.+)》\\s*作者：([^【]+)");
		final Pattern patternUpdate = Pattern.compile("\\d+\\-\\d+\\-\\d+");
		final Pattern patternCategory = Pattern.compile("(.+)下載");
		final Matcher m = patternInfo.matcher("");
		for (final Element e : elements)
		{
			final Element e_a = e.select("a").first();
			if (e_a != null)
			{
				final Novel b = new Novel(this);
				b.url = e_a.absUrl("href");
				if (m.reset(e_a.text().trim()).usePattern(patternInfo).find())
				{
					b.name = m.group(1);
					b.author = m.group(2);
				}
				else
					b.name = e_a.text();
				// The update field takes the first digit-dash-digit-dash-digit run, e.g.
				// "12-3-45", anywhere in the link text.
				if (m.reset(e_a.text().trim()).usePattern(patternUpdate).find())
					b.update = m.group();
				// The greedy group captures everything before the last 下載 in the text.
				if (m.reset(e_a.text().trim()).usePattern(patternCategory).find())
					b.category = m.group(1);
				output.novels.add(b);
			}
		}
	}
	@Override
	protected void parseContent(String baseUrl, String chapterUrl, SiteResponse response, boolean keepImg, boolean keepLink, boolean keepTable, ChapterContent output, String md5_tag, ContentResult result) throws IOException
	{
		final Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
		final Element content = doc.select("div.text").first();
		if (content == null)
		{
			result.unexpected = true;
			return;
		}
		// Every CR and LF is stripped from the final HTML, including those from the unescaped span
		// text, so the result is a single line.
		final Matcher m = Pattern.compile("\r|\n").matcher("");

		// These nodes are removed before cleanElement and fixImages run, so their markup and
		// images never reach the output.
		content.select("div[class^=ads]").remove();
		content.select("div[class^=pages]").remove();
		content.select("span#dltext3").remove();
		// the remaining dltext spans hold escaped text that is appended after the content
		final Elements t = content.select("span[id^=dltext]");
		t.remove();

		cleanElement(content, false);
		fixImages(content, chapterUrl, keepImg, keepLink, md5_tag, output, true);

		final StringBuilder sb = new StringBuilder();
		sb.append(content.html());

		// Span text is appended raw after the serialized HTML, in document order, so any markup it
		// contains becomes part of the content.
		for (final Element e : t)
		{
			final String s = unescapeToString(e.text().trim());
			if (s != null)
				sb.append(s);
		}
		m.reset(sb.toString()).find();
		output.content = m.replaceAll("");
	}
	@Override
	protected void parseNovelList(String initialKeyword, Document doc, SiteResponse response, NovelListResult output)
	{
		// A forum message page, e.g. an access notice, is reported as an error instead of being
		// parsed as a list.
		final String errmsg = parseMessageText(doc);
		if (errmsg != null)
		{
			output.err = true;
			output.errmsg = errmsg;
		}
		else
		{
			final Elements elements = doc.select("tbody[id^=normalthread_] > tr");
			if (!elements.isEmpty())
			{
				final Pattern patternInfo = Pattern.compile("《(.+)》\\s*作者：([^【]+)");
				final Pattern patternUpdate = Pattern.compile("\\d+\\-\\d+\\-\\d+");
				final Matcher m = patternInfo.matcher("");
				final Matcher m2 = patternUpdate.matcher("");
				for (final Element e : elements)
				{
					final Element e_a = e.select("th > a.xst").first();
					if (e_a != null)
					{
						final Novel b = new Novel(this);
						// The same info pattern is used as in search results, but the update date
						// needs its own matcher here because m keeps patternInfo.
						if (m.reset(e_a.text().trim()).find())
						{
							b.name = m.group(1);
							b.author = m.group(2);
						}
						else
							b.name = e_a.text();
						b.url = e_a.absUrl("href");
						if (m2.reset(e_a.text().trim()).find())
							b.update = m2.group();
						output.novels.add(b);
					}
				}
				// The next-page link is taken only when more than one thread row produced a novel.
				if (output.novels.size() > 1)
				{
					final Element next_a = doc.select("div.pg > a.nxt").first();
					if (next_a != null)
						output.nextpageurl = next_a.absUrl("href");
				}
			}
		}
	}
	@Override
	protected void addHeaders(Map<String, String> headers)
	{
	}
	/**
	 * No chapter titles are read. For a pager href ending "r-123-5.html", url is "123" and
	 * pagecount is 5, so links r-123-1.html through r-123-5.html are built, named 第1頁 to 第5頁.
	 */
	@Override
	protected void parseChapterList(Document doc, String bookUrl, SiteResponse response, String md5_tag, List<ChapterLink> output, FetchStatus result)
	{
		final Pattern p = Pattern.compile("r\\-(\\d+)\\-(\\d+)");
		Element e = doc.select("div.pages1 > a").last();
		// Without a pager the final URL itself is matched, so a single-page book still yields one
		// link.
		Matcher m = e == null ? p.matcher(response.getFinalUrl()) : p.matcher(e.absUrl("href"));
		String url = null;
		int pagecount = 1;
		// Scheme and host come from the final URL, so the built links stay on whatever host the
		// attachment page was served from.
		Uri uri = Uri.parse(response.getFinalUrl());
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		try
		{
			if (m.find())
			{
				url = m.group(1);
				pagecount = Integer.parseInt(m.group(2));
			}
			if (url == null)
			{
				result.unexpected = true;
				return;
			}
			for (int i = 0; i < pagecount; ++i)
			{
				final ChapterLink chapterLink = new ChapterLink();
				chapterLink.name = "第" + (i + 1) + "頁";
				chapterLink.url = scheme + "://" + host + "/r-" + url + "-" + (i + 1) + ".html";
				output.add(chapterLink);
			}
		}
		catch (NumberFormatException e2)
		{
			return;
		}
	}
	@Override
	protected SiteResponse fetchChapterList(String novelCode, String md5) throws IOException
	{
		// The response is replaced only after a successful thread fetch that has the attachment
		// link. A failed second request is returned as is.
		SiteResponse response = super.fetchChapterList(novelCode, md5);
		if (response.isSuccessful())
		{
			final Document doc = HtmlParser.parse(response.getBodyString(), response.getFinalUrl());
			Element e = doc.select("p.attnm > a[href*=r.read789.com]").first();
			if (e != null)
			{
				String s = e.absUrl("href");
				// The thread URL (novelCode) is sent as the referrer for the attachment request.
				response = execute(new SiteRequest.RequestBuilder().setUrl(s).setReferrer(novelCode).build());
			}
		}
		return response;
	}

	private void unescape(final Writer out, final String str)
			throws IOException
	{
		if (out == null)
			throw new IllegalArgumentException("The Writer must not be null");
		if (str == null)
			return;

		final int sz = str.length();
		final StringBuilder unicode = new StringBuilder(4);
		boolean hadSlash = false;
		boolean inUnicode = false;
		for (int i = 0; i < sz; i++)
		{
			final char ch = str.charAt(i);
			if (inUnicode)
			{
				// if in unicode, then we're reading unicode
				// values in somehow
				unicode.append(ch);
				if (unicode.length() == 4)
				{
					// unicode now contains the four hex digits
					// which represents our unicode character
					try
					{
						final int value = Integer.parseInt(unicode.toString(), 16);
						out.write((char) value);
						unicode.setLength(0);
						inUnicode = false;
						hadSlash = false;
					} catch (NumberFormatException nfe)
					{
					}
				}
				continue;
			}
			if (hadSlash)
			{
				hadSlash = false;
				switch (ch)
				{
					case '\\':
						out.write('\\');
						break;
					case '\'':
						out.write('\'');
						break;
					case '\"':
						out.write('"');
						break;
					case 'r':
						out.write('\r');
						break;
					case 'f':
						out.write('\f');
						break;
					case 't':
						out.write('\t');
						break;
					case 'n':
						out.write('\n');
						break;
					case 'b':
						out.write('\b');
						break;
					case 'u':
					{
						// uh-oh, we're in unicode country....
						inUnicode = true;
						break;
					}
					default:
						out.write(ch);
						break;
				}
				continue;
			}
			else if (ch == '\\')
			{
				hadSlash = true;
				continue;
			}
			out.write(ch);
		}
		if (hadSlash)
		{
			// then we're in the weird case of a \ at the end of the
			// string, let's output it anyway.
			out.write('\\');
		}
	}
	/**
	 * Returns null for null input or when unescape throws IOException; otherwise it returns the
	 * decoded string.
	 */
	private String unescapeToString(String str)
	{
		if (str != null)
		{
			try
			{
				StringWriter writer = new StringWriter(str.length());
				unescape(writer, str);
				return writer.toString();
			}
			catch (IOException e){}
		}

		return null;
	}
	@Override
	public String getEncoding()
	{
		return "utf8";
	}
	@Override
	public String resolveUrl(String url)
	{
		final Uri uri = Uri.parse(url);
		final String lastPathSegment = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
		String novelCode = null;
		if (lastPathSegment.startsWith("thread-"))
		{
			Matcher m = Pattern.compile("thread\\-(\\d+)\\-\\d+\\-\\d+").matcher(lastPathSegment);
			if (m.find())
				novelCode = m.group(1);
		}
		else
		{
			final String mod = uri.getQueryParameter("mod");
			if (mod != null && mod.equalsIgnoreCase("viewthread"))
				novelCode = uri.getQueryParameter("tid");
		}
		if (novelCode != null && !TextUtils.isDigitsOnly(novelCode))
			novelCode = null;
		return novelCode == null ? null : "http://www.read789.com/thread-" + novelCode + "-1-1.html";
	}
}
