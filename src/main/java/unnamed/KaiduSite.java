/*
 * Adapts one novel site to the NovelSite contract by turning its GBK-encoded HTML pages into
 * Novel, ChapterLink and chapter-content results and by rewriting its URLs between book, reading
 * and cover forms. search builds a query URL, runs it through execute and hands a successful
 * response to parseSearchResults, while parseContent, parseNovelList and parseChapterList each
 * pick fixed CSS selectors out of an already fetched page. The book id is taken from a path
 * segment, and its digits minus the last three form the category segment used by the reading and
 * cover URLs.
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
 * www.kaidu8.com
 */
public class KaiduSite extends NovelSite{
	public KaiduSite(Context context, NovelSiteConfig config){
		super(context,config);
	}

	@Override
	protected boolean isEnabled(){ return false; }

	//快读吧
	@Override
	protected String getSiteTag(){ return "www.kaidu8.com"; }
	@Override
	protected String getSiteName(){ return "快讀吧"; }
	@Override
	protected String getBackupCookieHost(){ return null; }
	@Override
	protected String parseTitle(Document doc, SiteResponse resp, boolean es){
		Element e=doc.select("div.title").first();
		if(e==null)
			return null;
		boolean conv=isTraditionalChinese();
		ChineseConverter cc=ChineseConverter.getInstance(getContext());
		return conv?
			cc.convert(e.text().trim(),true):
			e.text().trim();
	}
	@Override
	protected void search(int method, String pre, String rkw, boolean es, NovelPageResult result)
		throws IOException{
		// When es is set the keyword is converted with the false flag before it is percent-encoded
		// in the site's GBK charset, so the query bytes match what the site expects.
		String kw=es?
				ChineseConverter.getInstance(getContext()).convert(rkw,false):
				rkw;
		kw=URLEncoder.encode(kw,getEncoding());
		// Method 1 searches by book name; every other value searches by author.
		String url=(method==1)?
				"http://www.kaidu8.com/search.php?key="+kw+"&type=bookname":
				"http://www.kaidu8.com/search.php?key="+kw+"&type=author";

		SiteRequest rq=new SiteRequest.RequestBuilder().
			setUrl(url).
			build();
		SiteResponse resp=execute(rq);
		if(!resp.isSuccessful()){
			result.err=true;
			// A failed response is reported as message and status code, for example "Not Found
			// (404)", and no parsing is done.
			result.errmsg=resp.message()+" ("+resp.code()+')';
		}else{
			parseSearchResults(resp,result);
		}
	}
	@Override
	protected void parseSearchResults(SiteResponse resp, NovelPageResult result){
		Document doc=HtmlParser.parse(resp.getBodyString(),resp.getFinalUrl());
		Elements eles=doc.select("div#booksearch > div.list");
		if(eles.size()>0){
			// One matcher is built once and re-pointed with reset for each entry; it pulls the
			// first digits-dash-digits run, so "x 12-34 y" yields "12-34", and the whole own text
			// is kept when there is no such run.
			Matcher m=Pattern.compile("\\d+\\-\\d+").matcher("");
			for(Element ele:eles){
				Element bnameElem=ele.select("h1 > a").first();
				if(bnameElem==null){
					continue;
				}
				Novel nu=new Novel(this);
				nu.name=bnameElem.text().trim();
				Elements chaps=ele.select("div > p.fr > a");
				// Entries with fewer than three links are skipped, because the book URL is read
				// from the second link.
				if(chaps.size()<3){
					continue;
				}
				nu.url=chaps.get(1).absUrl("href");
				Element last=ele.select("div > p.fl").first();
				if(last!=null){
					//需要对获取的文本进一步解析
					if(m.reset(last.ownText()).find())
						nu.update=m.group();
					//其他
					else
						nu.update=last.ownText();
				}
				Elements authCat=ele.select("p > em > a");
				if(authCat.size()>1){
					nu.author=authCat.get(0).text();
					nu.category=authCat.get(1).text();
				}
				// The intro is read from the third child only when the entry has more than three
				// children.
				if(ele.children().size()>3)
					nu.intro=ele.child(2).text();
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
		Element div=doc.select("div#readtext").first();
		if(div==null){
			result.unexpected=true;
			return;
		}
		// Left-aligned paragraphs are unwrapped so their text stays in the content, while div.text
		// blocks are dropped entirely before the generic cleanup and image fixing.
		div.select("p[align=left]").unwrap();
		div.select("div.text").remove();
		cleanElement(div,true);
		fixImages(div,str,es,oneChapter,baseUrl,chapter,true);
		String s=div.html();
		// A fixed site text is stripped from the serialized HTML after cleanup.
		s=s.replace("快读吧无弹窗","");
		chapter.content=s;
	}
	@Override
	protected void parseNovelList(String url, Document doc, SiteResponse resp,
			NovelListResult result){
		Elements eles=doc.select("div#update_Content0 > ul");
		if(eles.isEmpty()){
			return;
		}
		Matcher m=Pattern.compile("\\d+\\-\\d+").matcher("");
		for(Element e:eles){
			Elements link=e.select("li.ro2 > a");
			// Each row needs at least two links: the first gives the URL, the second the name, and
			// an optional third gives the intro.
			if(link.size()<2){
				continue;
			}
			Novel nu=new Novel(this);
			nu.name=link.get(1).text().trim();
			nu.url=link.get(0).absUrl("href");
			if(link.size()>2)
				nu.intro=link.get(2).text();
			Element cat=e.select("li.ro1").first();
			if(cat!=null)
				nu.category=cat.text().replaceAll("\\[|\\]","");
			Element auth=e.select("li.ro3").first();
			if(auth!=null)
				nu.author=auth.text();
			Element last=e.select("li.ro4").first();
			if(last!=null){
				if(m.reset(last.text()).find())
					nu.update=m.group();
				else
					nu.update=last.text();
			}
			result.novels.add(nu);
		}
		//找出下一页
		if(result.novels.size()>1){
			Element next=doc.select("div.page > a:contains(下一)").first();
			if(next!=null)
				result.nextpageurl=next.absUrl("href");
		}
	}
	@Override
	protected void parseChapterList(Document doc, String url, SiteResponse resp,
			String tmpl, List<ChapterLink> dest,
			FetchStatus status){
		Elements cNameGrp=doc.select("div.booktext > div#ClassTitle");
		Elements cUrlGrp=doc.select("div.booktext > ul");
		// Volume headings and link lists are paired by index, so differing counts or no lists at
		// all mark the page as unexpected.
		if((cNameGrp.size()!=cUrlGrp.size()) ||
				cUrlGrp.isEmpty()){
			status.unexpected=true;
			return;
		}
		//去掉最后一组
		cNameGrp.remove(cNameGrp.last());
		cUrlGrp.remove(cUrlGrp.last());
		for(int i=0,l=cUrlGrp.size();i<l;++i){
			Element cu=cUrlGrp.get(i);
			Element cn=cu.select("li > a").first();
			String cs=(cn==null)?
				"":
				cn.attr("href");
			// A group is kept only when its first link's href contains "chapter"; a group with no
			// link gets an empty href and is skipped.
			if(!cs.contains("chapter")){
				continue;
			}
			cn=cNameGrp.get(i);
			// The heading is added as a ChapterLink without a URL, followed by one entry for every
			// link in the group.
			ChapterLink cl=new ChapterLink();
			cl.name=cn.text();
			dest.add(cl);
			Elements chas=cu.select("li > a");
			for(Element cha:chas){
				cl=new ChapterLink();
				cl.name=cha.text();
				cl.url=cha.absUrl("href");
				dest.add(cl);
			}
		}
	}
	@Override
	public String getEncoding(){
		return "gbk";
	}

	/**
	 * @param url 小说地址
	 * @return 小说主页
	 */
	@Override
	protected String buildSearchUrl(String url){
		// A reading URL such as read/12/12345.html gives id 12345 and becomes book/12345.html;
		// without an id the input is returned unchanged.
		String bid=getBookId(url);
		return (bid!=null)?
			"http://www.kaidu8.com/book/"+bid+".html":
			url;
	}
	@Override
	public String getBookId(String url){
		List<String> ps=Uri.parse(url).getPathSegments();
		// Returns null unless the path has at least three segments, and strips ".html" from the
		// third one.
		return (ps==null || ps.size()<=2)?
			null:
			ps.get(2).replace(".html","");
	}
	@Override
	public String resolveUrl(String url){
		List<String> ps=Uri.parse(url).getPathSegments();
		String bid;
		String cat;
		// Null when there are fewer than two segments, or fewer than three for a path without
		// "/book/".
		if(ps.size()<2 || !url.contains("/book/") && ps.size()<3) return null;
		if(url.contains("/book/")){
			// For book/12345.html the id is 12345 and the category is its digits minus the last
			// three, "12"; ids of three digits or fewer get category "0". The result is
			// read/12/12345.html.
			bid=ps.get(1).replace(".html","");
			cat="0";
			int l=bid.length();
			if(l>3)
				cat=bid.substring(0,l-3);
		}else{
			// Other paths supply category and id directly, as in x/12/12345.html.
			cat=ps.get(1);
			bid=ps.get(2).replace(".html","");
		}
		return "http://www.kaidu8.com/read/"+cat+"/"+bid+".html";
	}
	@Override
	public String transformUrl(String url, boolean fix){
		// Uses only the last path segment: 12345.html maps to files/cover/12/12345.jpg, and
		// 123.html maps to files/cover/0/123.jpg.
		String u=Uri.parse(url).getLastPathSegment();
		if(u==null)
			return null;
		String bid=u.replace(".html","");
		String cat=(bid.length()>3)?
			bid.substring(0,bid.length()-3):
			"0";
		return "http://www.kaidu8.com/files/cover/"+
				cat+"/"+
				bid+".jpg";
	}
}
