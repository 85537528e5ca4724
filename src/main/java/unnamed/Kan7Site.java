/*
 * Adapts another novel site to the NovelSite contract, parsing its GBK pages with fixed CSS
 * selectors into search results, ranking lists, chapter lists and chapter text. search encodes the
 * keyword, fetches through execute with a 90-second timeout and passes successful responses to
 * parseSearchResults, which handles three page shapes: an error notice, a result list, or a single
 * book's detail page returned directly. The list parsing in parseSearchResults and parseNovelList
 * follows the same rules, including how a next-page link is chosen. The URL helpers treat the
 * second and third path segments as category and book id and rebuild the index, intro and cover
 * addresses from them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/***
 * www.kan7.com
 */
public class Kan7Site extends NovelSite{
	public Kan7Site(Context context, NovelSiteConfig config){
		super(context,config);
	}

	@Override
	protected boolean isEnabled(){ return false; }

	//kan7.com - 看齊中文网
	@Override
	protected String getSiteTag(){ return "www.kan7.com"; }
	@Override
	protected String getSiteName(){ return "看齊中文網"; }
	@Override
	protected String getBackupCookieHost(){ return null; }
	@Override
	protected int getTimeoutMs(){ return 90000; }
	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean es){
		// Returns null when the heading is missing; otherwise the trimmed text is converted with
		// the true flag only when isTraditionalChinese is set.
		Element e=doc.select("section.ml_title > h1").first();
		if(e==null)
			return null;
		boolean conv=isTraditionalChinese();
		ChineseConverter cc=ChineseConverter.getInstance(getContext());
		return conv?
			cc.convert(e.text().trim(),true):
			e.text().trim();
	}
	/*
	http://www.kan7.com/modules/article/search.php?searchtype=articlename&searchkey=小说
	http://www.kan7.com/modules/article/search.php?searchtype=author&searchkey=作者名
	 */
	@Override
	protected void search(int method, String base, String rkw,
			boolean es, NovelPageResult result)
		throws IOException{
		// When es is set the keyword is converted with the false flag, then percent-encoded in
		// GBK; method 1 searches by book name and every other value by author.
		String kw=es?
				ChineseConverter.getInstance(getContext()).convert(rkw,false):
				rkw;
		kw=URLEncoder.encode(kw,getEncoding());
		String url=(method==1)?
				"http://www.kan7.com/modules/article/search.php?searchtype=articlename&searchkey="+kw:
				"http://www.kan7.com/modules/article/search.php?searchtype=author&searchkey="+kw;
		SiteRequest rq=new SiteRequest.RequestBuilder().
			setUrl(url).
			build();
		SiteResponse resp=execute(rq);
		if(!resp.isSuccessful()){
			result.err=true;
			// A failed response yields "message (code)" and skips parsing.
			result.errmsg=resp.message()+" ("+resp.code()+')';
		}else{
			parseSearchResults(resp,result);
		}
	}
	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result){
		Document doc=HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
		Element failed=doc.select("div.jump_content").first();	//搜索失败
		// An error notice block means the search failed; its text becomes the error message and
		// nothing else is parsed.
		if(failed!=null){
			result.err=true;
			result.errmsg=failed.text();
			return;
		}
		// class="list_l" = 查看搜索结果,需要获取: 下一页 URL
		Elements novels=doc.select("div.list_l > ul > li");
		if(novels.size()>0){
			for(Element e:novels){
				Novel nu=new Novel(this);
				Element cover=e.select("a > img").first();
				// An item is kept only when it has both a cover image and a title link; the 《》
				// brackets around the name and the author prefix are removed.
				if(cover==null)
					continue;
				nu.cover=cover.absUrl("src");
				Element name=e.select("div.title > h3 > a").first();
				if(name==null){
					continue;
				}
				nu.url=name.absUrl("href");
				nu.name=name.text().replaceAll("《|》","").trim();
				Element auth=e.select("div.title > span.author").first();
				if(auth!=null)
					nu.author=auth.text().replace("作者：","");
				Element intro=e.select("p").first();
				if(intro!=null)
					nu.intro=intro.text();
				Element update=e.select("div.data > span").last();
				if(update!=null)
					nu.update=update.text().replace("更新：","");
				result.novels.add(nu);
			}
			//找出下一页
			if(result.novels.size()>1){
				// The explicit next link is preferred, falling back to the last pagination anchor;
				// the candidate is rejected when it points at the page just loaded or is labelled
				// "1", which would lead back to the first page.
				Element next=doc.select("div.pagelink > a.next").first();
				if(next==null){
					next=doc.select("div.pagelink > a").last();
				}
				if(next!=null && !next.absUrl("href").equals(resp.getFinalUrl()) && !next.text().trim().equals("1"))
					result.nextpageurl=next.absUrl("href");
			}
			// A list page returns here, so the single-book branch below runs only when no list
			// items were found.
			return;
		}
		Element singlenovel=doc.select("section.bookinfo").first();
		if(singlenovel!=null){
			//不是列表结果是单本小说情况，直接转到详细小说内容
			Novel nu=new Novel(this);
			Element name=singlenovel.select("div.info_t > h1").first();
			if(name!=null)
				nu.name=name.text();
			Element auth=singlenovel.select("div.info_t > span.author").first();
			if(auth!=null)
				nu.author=auth.text().replace("作者：","");
			Element leftPost=singlenovel.select("div.info_m").first();
			if(leftPost!=null){
				// The category is the text after its label up to the next '<' in the raw HTML, and
				// the update is a digits-dash-digits-dash-digits run after its label.
				Pattern p1=Pattern.compile("类别：([^<]+)"),
						p2=Pattern.compile("更新：(\\d+\\-\\d+\\-\\d+)");
				String info=leftPost.html();
				Matcher m=p1.matcher(info);
				if(m.find()){
					nu.category=m.group(1);
				}
				// usePattern keeps the matcher's position, so after a category match the update
				// search continues from where that match ended.
				if(m.usePattern(p2).find()){
					nu.update=m.group(1);
				}
			}
			Element cover=singlenovel.select("div.fengmian > a > img").first();
			if(cover!=null)
				nu.cover=cover.absUrl("src");
			Element body=singlenovel.select("div.info_c").first();
			if(body!=null){
				Element url=body.select("div.book_read > span.read_yd > a").first();
				// Without a reading link the book is not added, since it would have no URL.
				if(url==null)
					return;
				nu.url=url.absUrl("href");
				Element intro=body.select("div.BookIntro").first();
				if(intro!=null)
					nu.intro=intro.text();
				result.novels.add(nu);
			}
		}
	}
	@Override
	protected void parseContent(String url, String str, SiteResponse resp,
			boolean es, boolean oneChapter,
			boolean purify, ChapterContent chapter, String baseUrl,
			ContentResult result)
		throws IOException{
		Document doc=HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
		// The chapter body must sit directly in the left reading column; otherwise the result is
		// flagged unexpected.
		Element div=doc.select("div.ydleft > div.yd_text2").first();
		if(div==null){
			result.unexpected=true;
			return;
		}
		cleanElement(div,true);
		fixImages(div,str,es,oneChapter,baseUrl,chapter,true);
		String s=div.html();
		chapter.content=s;
	}
	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse resp,
			NovelListResult result){
		Elements novels=doc.select("div.list_l > ul > li");
		// Uses the same item rules and next-page choice as the search-result list.
		if(novels.isEmpty())
			return;
		for(Element e:novels){
			Element cover=e.select("a > img").first();
			if(cover==null)
				continue;
			Novel nu=new Novel(this);
			nu.cover=cover.absUrl("src");
			Element name=e.select("div.title > h3 > a").first();
			if(name==null){
				continue;
			}
			nu.url=name.absUrl("href");
			nu.name=name.text().replaceAll("《|》","").trim();
			Element auth=e.select("div.title > span.author").first();
			if(auth!=null)
				nu.author=auth.text().replace("作者：","");
			Element intro=e.select("p").first();
			if(intro!=null)
				nu.intro=intro.text();
			Element update=e.select("div.data > span").last();
			if(update!=null)
				nu.update=update.text().replace("更新：","");
			result.novels.add(nu);
		}
		//找出下一页
		if(result.novels.size()>1){
			Element next=doc.select("div.pagelink > a.next").first();
			if(next==null){
				next=doc.select("div.pagelink > a").last();
			}
			if(next!=null && !next.absUrl("href").equals(resp.getFinalUrl()) && !next.text().trim().equals("1"))
				result.nextpageurl=next.absUrl("href");
		}
	}
	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp,
			String tmpl, List<ChapterLink> dest,
			FetchStatus status){
		Elements chapters=doc.select("section.ml_main > dl > dd > a");
		// An empty chapter list returns without adding anything and without flagging the page as
		// unexpected.
		if(chapters.isEmpty()){
			return;
		}
		for(Element e:chapters){
			ChapterLink cl=new ChapterLink();
			cl.name=e.text();
			cl.url=e.absUrl("href");
			dest.add(cl);
		}
	}
	@Override
	public String getEncoding(){
		return "gbk";
	}
	@Override
	protected String buildSearchUrl(String url){
		// Maps an index path such as xiaoshuo/12/345/index.html to the intro page
		// jieshaoinfo/12/345.htm.
		return url.replace("xiaoshuo","jieshaoinfo").
			replace("/index.html",".htm");
	}
	@Override
	public String getBookId(String url){
		List<String> ps=Uri.parse(url).getPathSegments();
		// Requires more than three segments, so xiaoshuo/12/345/index.html gives 345 and shorter
		// paths give null.
		return (ps==null || ps.size()<=3)?
			null:
			ps.get(2);
	}
	@Override
	public String resolveUrl(String url){
		List<String> ps=Uri.parse(url).getPathSegments();
		// Any path with at least three segments is rebuilt as the book index under xiaoshuo, for
		// example 12/345 giving xiaoshuo/12/345/index.html.
		if(ps.size()<3) return null;
		return "http://www.kan7.com/xiaoshuo/"+ps.get(1)+"/"+ps.get(2)+"/index.html";
	}
	@Override
	public String transformUrl(String url, boolean fix){
		List<String> ps=Uri.parse(url).getPathSegments();
		// With xiaoshuo/12/345/index.html the cover path on the image host is 12/345/345s.jpg;
		// paths of three segments or fewer give null.
		if(ps==null || ps.size()<=3)
			return null;
		String bid=ps.get(2);
		return "http://fm.kan7.com/"+ps.get(1)+'/'+
			bid+"/"+
			bid+"s.jpg";
	}
}
