/*
 * Serves as the common base for per-site novel scrapers, and the static create factory picks a
 * concrete subclass by matching the URL host. The public entry points (searchByTitle,
 * searchByAuthor, getNovelList, getChapters, fetchNovel, getNovelName) all fetch through execute,
 * which combines createClient and buildRequest, then hand the SiteResponse to abstract parse hooks
 * and serialize a result object to JSON. Cookie state lives in three places that the code keeps in
 * step: the PersistentCookieStore, CookieUtils, and a per-site preference entry looked up through
 * cookieNames by getSiteIndex. Images in parsed content are rewritten for lazy loading and, when
 * caching is on, downloaded to local files.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NovelSite {

    /**
     * Protected and static, so every site subclass logs parse and network failures through this
     * one logger.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(NovelSite.class.getSimpleName());

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Tag for the android Log calls made by create and getNovelName.
     */
    private static final String TAG = NovelSite.class.getSimpleName();
    /**
     * Maps a site index returned by getSiteIndex to the preference key that holds that site's
     * joined cookie string. The static block fills it once; an index with no entry turns off
     * cookie reads and saves for that site.
     */
    private static final SparseArray<String> cookieNames = new SparseArray<String>();

    /**
     * Context used for system services, preferences, cookie stores and file writes.
     */
    private Context appContext;
    /**
     * Default shared preferences; holds the user settings read below and the per-site cookie
     * strings.
     */
    private SharedPreferences prefs;
    /**
     * Separate private preference file, exposed to subclasses through getSitesPrefs.
     */
    private SharedPreferences sitesPrefs;
    /**
     * Carries the shared OkHttpClient that createClient derives every per-request client from.
     */
    private NovelSiteConfig siteConfig;
    /**
     * Chooses the default of the language preferences in isTraditionalDisplay: true makes "0" the
     * default, false makes "1". create sets it after construction.
     */
    private boolean defaultFlag = true;
    /**
     * Stays true unless the constructor reads the package versionCode and finds it is 106 or more.
     * It feeds useLegacyCache.
     */
    private boolean legacyVersion = true;

    /**
     * Defaults to true when the preference is absent; when false, useLegacyCache forces the
     * version 1 chapter format.
     */
    private boolean isTtsEnabled() {
        return getPrefs().getBoolean("pref_readings_activate_tts", true);
    }

    private static String getHost(String url) {
        String host = url;
        if (url == null) {
            return null;
        } else if (url.toLowerCase().startsWith("http")) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        }
        return host;
    }

    // preference keys of the saved cookies, by site index
    static {
        // Index 7 has no entry, so a subclass returning 7 from getSiteIndex gets null from
        // getSiteCookie and saveCookie does nothing for it.
        cookieNames.put(1, "ck101_cookie");
        cookieNames.put(2, "yamibo_cookie");
        cookieNames.put(3, "dshk_cookie");
        cookieNames.put(4, "tsdm_cookie");
        cookieNames.put(5, "eyny_cookie");
        cookieNames.put(6, "baishulou_cookie");
        cookieNames.put(8, "xvna_cookie");
        cookieNames.put(9, "2dollars_cookie");
        cookieNames.put(10, "dk101_cookie");
        cookieNames.put(11, "wenku8_cookie");
        cookieNames.put(12, "2kxs_cookie");
        cookieNames.put(13, "sdragon_cookie");
        cookieNames.put(14, "popo_cookie");
        cookieNames.put(15, "85novel_cookie");
        cookieNames.put(16, "00xs_cookie");
        cookieNames.put(17, "19lou_cookie");
        cookieNames.put(18, "123yq_cookie");
        cookieNames.put(19, "lwxs_cookie");
        cookieNames.put(20, "jkforum_cookie");
        cookieNames.put(21, "sfacg_cookie");
        cookieNames.put(22, "8kana_cookie");
        cookieNames.put(23, "yjxs_cookie");
        cookieNames.put(24, "qidian_cookie");
        cookieNames.put(25, "tianyibook_cookie");
        cookieNames.put(26, "heihei66_cookie");
        cookieNames.put(27, "danmeila_cookie");
        cookieNames.put(28, "xbiquge_cookie");
        cookieNames.put(29, "sugobbs_cookie");
        cookieNames.put(30, "a45xs_cookie");
        cookieNames.put(31, "kanshuge_cookie");
        cookieNames.put(32, "qqxs_cookie");
        cookieNames.put(33, "zhulang_cookie");
        cookieNames.put(34, "23gb_cookie");
        cookieNames.put(35, "520xs_cookie");
        cookieNames.put(36, "lightnovel_forum_cookie");
        cookieNames.put(37, "allcp_cookie");
        cookieNames.put(38, "hbooker_cookie");
        cookieNames.put(39, "faloo_cookie");
        cookieNames.put(40, "mywenxue_cookie");
        cookieNames.put(41, "ireader_cookie");
        cookieNames.put(42, "123du_cookie");
        cookieNames.put(43, "3ft_cookie");
        cookieNames.put(44, "lread_cookie");
        cookieNames.put(45, "shumilou_cookie");
        cookieNames.put(46, "ziyouge_cookie");
        cookieNames.put(47, "jjwxc_cookie");
        cookieNames.put(48, "read789_cookie");
        cookieNames.put(49, "xxsy_cookie");
        cookieNames.put(50, "yayabay_cookie");
        cookieNames.put(51, "shubao22_cookie");
    }

    /**
     * Defaults to true. fetchNovel reads it to decide between writing the chapter to a cache file
     * and returning it inline.
     */
    private boolean isCacheNovels() {
        return prefs.getBoolean("prefs_general_cache_novels", true);
    }

    /**
     * When useHttp1Only is true the client negotiates only HTTP/1.1; otherwise HTTP/2 is offered
     * with HTTP/1.1 as the fallback.
     */
    private List<Protocol> getProtocols() {
        List<Protocol> proto;
        if (useHttp1Only()) {
            proto = Util.immutableList(new Protocol[]{Protocol.HTTP_1_1});
        } else {
            proto = Util.immutableList(new Protocol[]{Protocol.HTTP_2, Protocol.HTTP_1_1});
        }
        return proto;
    }

    /**
     * A site with a login cookie uses getBackupHost. Otherwise a cookie-using site uses
     * getBackupCookieHost, and every other site gets null, which makes saveCookies skip the
     * persistent store.
     */
    private String getCookieHost() {
        String host = hasLoginCookie() ? getBackupHost() : (needsCookies() ? getBackupCookieHost() : null);
        return host;
    }

    /**
     * Builds the OkHttp request for execute and saveImage. The contentTypes argument is sent as
     * the User-Agent header. headers are added as given, and cookies are merged into a single
     * Cookie header.
     */
    private Request.Builder buildRequest(String url, String referer, String contentTypes, Map<String, String> headers, Map<String, String> cookies) {
        Request.Builder builder = new Request.Builder();

        // Every request carries the same Accept-Language and Accept headers, whatever the site.
        builder.url(url).addHeader("Accept-Language", "zh-TW,zh;q=0.9,en-XA;q=0.8,en;q=0.7,en-US;q=0.6") //
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

        if (referer != null)
            builder.addHeader("Referer", referer);

        // An empty value adds no User-Agent header at all. The 403 retries rely on this when they
        // pass "" as the user agent.
        if (!TextUtils.isEmpty(contentTypes)) {
            builder.addHeader("User-Agent", contentTypes);
        }

        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }

        // Merge order decides which value wins for a given name: cookies stored for the URL first,
        // then whatever the addHeaders hook adds, then the per-request cookies.
        Map<String, String> cookieMap = new HashMap<>();
        // stored cookies for the url first
        if (needsCookies()) {
            List<Cookie> ckList = PersistentCookieStore.getInstance(getContext()).getCookies(url);
            if (!ckList.isEmpty()) {
                for (Cookie ck : ckList) {
                    cookieMap.put(ck.name(), ck.value());
                }
            }
        }

        // Runs after the stored cookies are loaded, so a subclass hook that puts a name already
        // taken replaces the stored value.
        if (needsCookies())
            addCookies(cookieMap);

        // request cookies override, an empty value removes the cookie
        if (cookies != null && !cookies.isEmpty()) {
            // Example: the store holds a=1 and b=2, and the request passes {b:"", c:"3"}. The
            // header then carries only a and c.
            for (String key : cookies.keySet()) {
                if (TextUtils.isEmpty(cookies.get(key))) {
                    cookieMap.remove(key);
                } else {
                    cookieMap.put(key, cookies.get(key));
                }
            }
        }

        // No Cookie header is sent when nothing was collected.
        if (!cookieMap.isEmpty())
            builder.addHeader("Cookie", CookieUtils.joinCookies(cookieMap));

        return builder;
    }

    /**
     * Returns null only for a null url. Any other url yields a site: the first matching host test
     * below wins, and unmatched hosts get a NullSite. Each site gets a fresh NovelSiteConfig
     * holding the given client.
     */
    public final static NovelSite create(Context context, String url, boolean defFlag, OkHttpClient client) {
        NovelSite site = null;
        if (url == null) {
            site = null;
        } else {
            NovelSiteConfig config = new NovelSiteConfig();
            config.httpClient = client;

            // Branch order matters when suffixes overlap. Example: "lknovel.lightnovel.cn" is kept
            // out of the LightNovelSite branch so that it reaches the LinovelCnSite branch further
            // down.
            String host = getHost(url);
            if (host.equalsIgnoreCase("18x")) {
                site = new Site18x(context, config);
            } else if (host.equalsIgnoreCase("www.2dollars.com.tw")) {
                site = new TwoDollarsSource(context, config);
            } else if (host.endsWith(".80txt.com") || host.equalsIgnoreCase("www.qiushu.cc")) {
                site = new Txt80Site(context, config);
            } else if (host.endsWith(".8novel.com") || host.endsWith("8book.com") || host.endsWith("98book.com")) {
                site = new EightBookSite(context, config);
            } else if (host.equalsIgnoreCase("www.85novel.com")) {
                site = new EightyFiveNovelSite(context, config);
            } else if (host.endsWith(".69shu.com")) {
                // Site69Shu takes a flag that separates the two host families matched here.
                site = new Site69Shu(context, config, false);
            } else if (host.endsWith(".x69shu.com")) {
                site = new Site69Shu(context, config, true);
            } else if (host.endsWith(".9pwx.com")) {
                site = new NinePwxSource(context, config);
            } else if (host.endsWith(".bestory.com") || host.endsWith("book100.com") ) {
                site = new Book100Site(context, config);
            } else if (host.endsWith(".bsxsw.com") ) {
                site = new BsxswSource(context, config);
            } else if (host.endsWith("ck101.com") ) {
                site = new Ck101ForumSource(context, config);
            } else if (host.startsWith("www.dhzw.") || host.startsWith("m.dhzw.")) {
                site = new DhzwSite(context, config);
            } else if (host.endsWith("ds-hk.net")) {
                site = new DsHkNovelSite(context, config);
            } else if (host.endsWith(".eyny.com")) {
                site = new EynySite(context, config);
            } else if (host.endsWith(".phpwx.com")) {
                site = new PhpwxSite(context, config);
            } else if (host.contains(".piaotian.")) {
                site = new PiaotianSource(context, config);
            } else if (host.endsWith(".sfacg.com")) {
                site = new SfacgSite(context, config);
            } else if (host.endsWith(".sto.cc") || host.endsWith(".sto.cx")) {
                site = new StoCxSource(context, config);
            } else if (host.equalsIgnoreCase("www.tsdm.net")) {
                site = new TsdmSite(context, config);
            } else if (host.endsWith(".yamibo.com")) {
                site = new YamiboSite(context, config);
            } else if (host.endsWith(".dajiadu.net") || host.endsWith(".8kzw.com") ) {
                site = new DajiaduSite(context, config);
            } else if (host.endsWith(".wxguan.com") || host.endsWith(".xwxguan.com") ) {
                site = new WxguanSite(context, config);
            } else if (host.endsWith(".qbxs5.com") || host.endsWith(".qbxs5.net") ) {
                site = new Qbxs5Source(context, config);
            } else if (host.endsWith(".baishulou.net") || host.endsWith(".bsl.la")
                    || host.endsWith(".baishulou8.com") || host.endsWith(".sinosony.com")) {
                site = new BaiShuLouSite(context, config);
            } else if (host.equalsIgnoreCase("www.zizaidu.com")) {
                site = new ZizaiduSource(context, config);
            } else if (host.endsWith(".19lou.tw") || host.endsWith(".19loutw.com")
                    || host.endsWith(".aishula.com")) {
                site = new Lou19Site(context, config);
            } else if (host.equalsIgnoreCase("www.tianyabook.org")
                    || host.contains(".ty2016.")
                    || host.endsWith(".tianyabooks.com")) {
                site = new TianyaNovelSource(context, config);
            } else if (host.endsWith(".zhsxs.com")) {
                site = new ZhsxsSource(context, config);
            } else if (host.equalsIgnoreCase("www.mingzw.com") || host.endsWith(".mingzw.net")) {
                site = new MingzwSite(context, config);
            } else if (host.endsWith(".kanshuge.com") || host.endsWith(".kanshug.com")
                    || host.endsWith(".kanshuge.la") || host.endsWith(".kanshuge.co")) {
                site = new KanshugeSource(context, config);
            } else if (host.endsWith(".blnovel.com")) {
                site = new BlnovelSource(context, config);
            } else if (host.startsWith("www.23zw.") || host.startsWith("m.23zw.")) {
                site = new Zw23Source(context, config);
            } else if (host.contains(".ranwen.") || host.endsWith(".ranwena.com")) {
                site = new RanwenSource(context, config);
            } else if (host.endsWith(".hjwzw.com")) {
                site = new HjwzwSource(context, config);
            } else if (host.endsWith(".baoliny.com")) {
                site = new BaolinySite(context, config);
            } else if (host.endsWith(".fxnzw.com")) {
                site = new FxnzwNovelSource(context, config);
            } else if (host.endsWith(".shumilou.com") || host.endsWith(".shumil.com")) {
                site = new ShumilouSource(context, config);
            } else if (host.equalsIgnoreCase("www.htxsw.com")) {
            	site = new HtxswSite(context, config);
            } else if (host.endsWith(".17k.com") ) {
                site = new Novel17kSite(context, config);
            } else if (host.endsWith(".jjwxc.net")) {
                site = new JjwxcSite(context, config);
            } else if (host.endsWith(".hongxiu.com")) {
                site = new HongxiuSite(context, config);
            } else if (host.equalsIgnoreCase("91baby.mama.cn")) {
                site = new BabyMamaSource(context, config);
            } else if (host.endsWith(".xbiquge.com") || host.endsWith(".xxbiquge.com")
                    || host.endsWith(".xbiquge6.com")) {
                site = new XbiqugeSite(context, config);
            } else if (host.endsWith(".xxsy.net")) {
                site = new XxsySite(context, config);
            } else if (host.endsWith(".qidian.com")) {
                site = new QidianSource(context, config, false);
            } else if (host.endsWith(".qdmm.com")) {
                site = new QidianSource(context, config, true);
             } else if (host.endsWith(".faloo.com")) {
                // The boolean is true for hosts that start with "mm".
                site = new FalooSite(context, config, host.startsWith("mm"));
            } else if (host.equalsIgnoreCase("www.dk101.com")) {
                site = new Dk101Forum(context, config);
            } else if (host.equalsIgnoreCase("www.h528.com")) {
                site = new H528Source(context, config);
            } else if (host.equalsIgnoreCase("www.zuiyq.com")) {
                site = new ZuiyqNovelSource(context, config);
            } else if (host.endsWith(".ziyouge.com")) {
                site = new ZiyougeSite(context, config);
            } else if (host.endsWith(".33yqw.com")) {
                site = new Yqw33Source(context, config);
            } else if (host.endsWith(".mgyqw.com")) {
                site = new MgyqwSource(context, config);
            } else if (host.equalsIgnoreCase("www.qnyqw.com")) {
                site = new QnyqwSite(context, config);
            } else if (host.endsWith(".daomengren.com")) {
                site = new DaomengrenParser(context, config);
            } else if (host.contains(".uukanshu.")) {
                site = new UukanshuSource(context, config);
            } else if (host.equalsIgnoreCase("www.nch.com.tw")) {
                site = new NchSite(context, config);
            } else if (host.endsWith(".fubooks.com")
                    || host.endsWith(".01xiang.com")
                    || host.endsWith(".awubook.com")) {
                site = new AwuBookSite(context, config);
            } else if (host.equalsIgnoreCase("www.shikoto.com")) {
                site = new ShikotoSource(context, config);
            } else if (host.endsWith(".zongheng.com")) {
                site = new ZonghengSource(context, config, false);
            } else if (host.equalsIgnoreCase("huayu.baidu.com")) {
                site = new ZonghengSource(context, config, true);
            } else if (host.startsWith("www.2kxs.") || host.startsWith("m.2kxs.")
                    || host.endsWith(".fpzw.com")) {
                site = new FpzwSource(context, config);
            } else if (host.equalsIgnoreCase("www.s-dragon.org")) {
                site = new DragonSite(context, config);
            } else if (host.endsWith(".d8qu.com")
                    || host.endsWith(".laoqu123.com")
                    ) {
                site = new LaoquSite(context, config);
            } else  if (host.endsWith(".78xs.com") || host.endsWith(".999wx.com")) {
                site = new Site999Wx(context, config);
            } else if (host.equalsIgnoreCase("soudu.org") || host.endsWith( ".lingdiankanshu.co")) {
                site = new LingDianSite(context, config);
            } else if (host.endsWith(".zhulang.com")) {
                site = new ZhulangSource(context, config);
            } else if (host.endsWith(".xs8.cn")) {
                site = new Xs8Site(context, config);
            } else if (host.endsWith(".jkforum.net")) {
                site = new ForumSite(context, config);
            } else if (host.equalsIgnoreCase("magicindexlib.com")) {
                site = new MagicIndexSource(context, config);
            } else if (host.endsWith(".8kana.com")) {
                site = new EightKanaSource(context, config);
            } else if (host.endsWith("www.fnxsw.com")) {
                site = new FnxswSite(context, config);
            } else if (host.endsWith(".lread.net") || host.endsWith(".lread.cc")) {
                site = new LreadSite(context, config);
            } else if (host.endsWith(".hbooker.com") || host.endsWith(".ciweimao.com")) {
                site = new CiweimaoSite(context, config);
            } else if (host.endsWith(".wutuxs.com")) {
                site = new WutuxsSite(context, config);
            } else if (host.endsWith(".wenku8.cn") || host.endsWith(".wenku8.com") ||
                    host.equalsIgnoreCase("dl.wkcdn.com") || host.endsWith(".wenku8.net")) {
                site = new Wenku8Source(context, config);
            } else if (host.endsWith(".cherry123.com")) {
                site = new Cherry123Source(context, config);
            } else if (host.endsWith(".shubao22.com") || host.endsWith(".bokbao.com")
                    || host.endsWith(".shubao52.com")) {
                site = new Shubao52Source(context, config);
            } else if (host.endsWith(".danmeila.com")) {
                site = new DanmeilaSite(context, config);
            } else if (host.endsWith(".heihei66.com")) {
                site = new HeiheiSource(context, config);
            } else if (host.endsWith("wfxs.org")) {
                site = new WfxsSite(context, config);
            } else if (host.endsWith("ftxs.org")) {
                site = new FtxsSite(context, config);
            } else if (host.endsWith("guidaye.com") || host.endsWith(".guishuji.com")) {
            	site = new GuishujiSource(context, config);
            } else if (host.endsWith(".ymlt.net")) {
                site = new YmltSource(context, config);
            } else if (host.endsWith(".sugobbs.com") || host.endsWith(".p2p101.com")) {
                site = new P2p101ForumSource(context, config);
            } else if (host.endsWith(".qiuxiaoshuo.com")) {
                site = new QiuxiaoshuoSite(context, config);
            } else if (host.endsWith(".asxstxt.com")
                    || host.equalsIgnoreCase("www.ilovetxt.com")
                    || host.endsWith(".aishutxt.com")
                    ) {
            	site = new Txt69Source(context, config);
            } else if (host.endsWith(".23qb.com")) {
                site = new Qb23Site(context, config);
            } else if  (host.endsWith("novel101.com")) {
                site = new Novel101Site(context, config);
            } else if  (host.equalsIgnoreCase("book.suixw.com")) {
            	site = new SuixwNovelSource(context, config);
            } else if ((host.endsWith(".lightnovel.cn") && !host.equalsIgnoreCase("lknovel.lightnovel.cn"))
                    || host.endsWith(".lknovel.cn")) {
                site = new LightNovelSite(context, config);
            } else if (host.equalsIgnoreCase("allcp.net")) {
                site = new AllcpSource(context, config);
            } else if  (host.endsWith(".2shu8.com") ||  host.endsWith(".2shu8.cc")) {
            	site = new TwoShu8Source(context, config);
            } else if (host.endsWith(".b111.net")) {
                site = new B111Site(context, config);
            } else if (host.endsWith("ireader.com.cn")) {
                site = new IreaderSite(context, config);
            } else if (host.endsWith(".ggdown.com")) {
                site = new GgdownNovelSource(context, config);
            } else if  (host.endsWith(".kuuhuu.cc") ||  host.endsWith(".kuuhuu.com")) {
                site = new KuuhuuSite(context, config);
            } else if (host.endsWith(".ucxsw.com")) {
                site = new UcxswSource(context, config);
            } else if (host.endsWith(".5858xs.com")) {
                site = new Xs5858Source(context, config);
            } else if (host.endsWith(".zineworm.com") || host.endsWith(".kiwang.com") ||
            		host.endsWith(".ab74.com")) {
                site = new ZineWormSite(context, config);
            } else if (host.endsWith(".kanunu8.com") || host.endsWith(".kanunu.org")) {
            	site = new KanunuSource(context, config);
            } else if (host.endsWith(".ddshu.net")) {
                site = new DdshuSite(context, config);
            } else if (host.endsWith(".123du.cc")) {
                site = new Du123Site(context, config);
            } else if (host.endsWith(".sangwu.org")) {
                site = new SangwuSite(context, config);
            } else if (host.endsWith(".booksrc.net")) {
                site = new BooksrcSource(context, config);
            } else if (host.endsWith(".clewx.com")) {
                site = new ClewxSite(context, config);
            } else if (host.endsWith(".gongzicp.com") || host.equals("39.106.141.109")) {
                site = new GongziCpSource(context, config);
            } else if (host.endsWith("blue800.com")) {
                site = new Blue800Source(context, config);
            } else if (host.endsWith(".quanben5.com")) {
                site = new Quanben5Source(context, config);
            } else if (host.endsWith(".ck101.org")) {
                site = new Ck101NovelSource(context, config);
            } else if (host.endsWith(".xiaoshuokan.com")) {
                site = new XiaoshuokanSite(context, config);
            } else if  (host.endsWith(".xs5.la")) {
            	site = new Xs5Site(context, config);
            } else if  (host.endsWith(".feizw.com")) {
                site = new FeizwSite(context, config);
            } else if  (host.endsWith(".mzsw123.com")) {
                site = new Mzsw123Site(context, config);
            } else if  (host.endsWith(".uuxs.la")) {
                site = new UuxsSite(context, config);
            } else if  (host.endsWith(".yayabay.com")) {
                site = new YayabayNovelSite(context, config);
            } else if  (host.endsWith("novel.acg.gg")) {
                site = new AcgNovelSource(context, config);
            } else if  (host.endsWith(".ylxs.cc")) {
                 site = new YlxsNovelSite(context, config);
            } else if (host.endsWith(".9itan.com")) {
                site = new NineItanSource(context, config);
            } else if (host.endsWith(".qqxs123.com")) {
                site = new QqxsSource(context, config);
            } else if (host.endsWith("lnovel.cc")) {
                site = new LNovelSource(context, config);
            } else if (host.endsWith(".popo.tw") || host.endsWith(".po18.tw")) {
                // The flag records which of the two matched host suffixes was hit.
                site = new PopoSource(context, config, host.endsWith(".po18.tw"));
            } else if (host.endsWith(".ezla.com.tw")) {
                site = new ParadiseSource(context, config);
            } else if (host.endsWith(".8wenku.com")) {
                site = new EightWenkuSource(context, config);
            } else if (host.endsWith(".pixnet.net")) {
                site = new PixnetSource(context, config);
            } else if (host.endsWith(".lofter.com")) {
                site = new LofterSource(context, config);
            } else if (host.endsWith(".mywenxue.com") ||  host.equalsIgnoreCase("www.moyuanwenxue.com")) {
            	site = new MywenxueSource(context, config);
            } else if (host.equalsIgnoreCase("www.yidm.com")) {
                site = new YidmSource(context, config);
            } else if (host.endsWith(".yishuge.cc")) {
                site = new YishugeSource(context, config);
            } else if (host.endsWith(".ybdu.com") || host.endsWith(".quanben.com")) {
                site = new QuanbenSite(context, config);
            } else if (host.endsWith(".xvna.com") || host.endsWith(".xvna.org")) {
                site = new XvnaSite(context, config);
            } else if (host.endsWith(".wangshuge.com") || host.endsWith(".wangshu.la")) {
            	site = new WangshuSite(context, config);
            } else if (host.endsWith(".daomuxiaoshuo.com")) {
                site = new DaomuxiaoshuoParser(context, config);
            } else if (host.endsWith(".read789.com")) {
                site = new Read789Source(context, config);
            } else if (host.endsWith(".cuiweiju.org") || host.endsWith(".cuiweiju88.com")) {
                site = new CuiweijuSite(context, config);
            } else if (host.endsWith("520xs.com") || host.endsWith("520xs.la")) {
            	site = new Novel520Site(context, config);
            } else if (host.endsWith("tianyibook.com") || host.endsWith(".tywxw.la")) {
            	site = new TianyiSite(context, config);
            } else if (host.endsWith(".5ccc.net")) {
            	site = new Novel5cccSite(context, config);
            } else if (host.endsWith(".xiaoshuocity123.com")) {
                site = new XiaoshuocitySite(context, config);
            } else if (host.endsWith(".webqxs.com")) {
                site = new WebqxsSite(context, config);
            } else if (host.endsWith(".360dxs.com")) {
                site = new Dxs360NovelSource(context, config);
            } else if (host.endsWith(".dmzj.com")) {
                site = new DmzjSource(context, config);
            } else if (host.equalsIgnoreCase("www.meizoo.com")) {
            	site = new MeizooNovelSource(context, config);
            } else if (host.endsWith(".qxswenku.com")) {
                site = new QxswenkuSource(context, config);
            } else if (host.endsWith(".paomov.com")) {
                site = new PaomovSource(context, config);
            } else if (host.endsWith(".lwxs.org") || host.endsWith(".lwxs520.com")) {
                site = new LwxsNovelSource(context, config);
            } else if (host.endsWith(".3ft.cn")) {
            	site = new ThreeFtSite(context, config);
            } else if (host.endsWith(".vv44.net")) {
            	site = new Vv44Site(context, config);
            } else if (host.equalsIgnoreCase("www.emmacn.com")) {
                site = new EmmacnSource(context, config);
            } else if (host.equalsIgnoreCase("chuangshi.qq.com")) {
                site = new ChuangshiSite(context, config);
            } else if (host.equalsIgnoreCase("www.rouwen.cc")) {
            	site = new RouwenSite(context, config);
            } else if (host.endsWith("www.7tianshi.com")) {
            	site = new SevenTianshiSite(context, config);
            } else if (host.endsWith("www.kan7.com")) {
            	site = new Kan7Site(context, config);
            } else if (host.equalsIgnoreCase("ohping.4me.tw")) {
            	site = new OhpingForumSource(context, config);
            } else if (host.equalsIgnoreCase("www.ttshuo.com")) {
            	site = new TtshuoSite(context, config);
            } else if (host.equalsIgnoreCase("www.hongchenshuyuan.com")) {
            	site = new HongchenSource(context, config);
            } else if (host.equalsIgnoreCase("www.remenxs.com")) {
            	site = new RemenxsSource(context, config);
            } else if (host.equalsIgnoreCase("www.dengbi.com")) {
            	site = new DengbiSource(context, config);
            } else if (host.equalsIgnoreCase("www.shushuw.cn")) {
                	site = new ShushuwSite(context, config);
            } else if (host.equalsIgnoreCase("lknovel.lightnovel.cn")
                     || host.equalsIgnoreCase("www.linovel.com")) {
                	site = new LinovelCnSite(context, config);
            } else if (host.equalsIgnoreCase("www.yjxs.net")) {
                	site = new LkwxwSource(context, config);
            } else if (host.equalsIgnoreCase("www.zhuisuu.com")) {
                    site = new ZhuiSuuSource(context, config);
            } else if (host.equalsIgnoreCase("www.guz520.com")) {
                    site = new GuzSource(context, config);
            } else if (host.endsWith("kaidu8.com")) {
                site = new KaiduSite(context, config);
            } else if (host.endsWith(".nsxs.org")) {
                site = new NsxsSite(context, config);
            } else if (host.endsWith(".linovel.cc")) {
                site = new LinovelCcSite(context, config);
            } else if (host.equalsIgnoreCase("www.19lou.com") ) {
                site = new Lou19ForumSource(context, config);
            } else if (host.endsWith(".baomaxs.com")) {
                site = new BaomaxsSite(context, config);
            } else if (host.equalsIgnoreCase("00xs.com")) {
                site = new ThreeGxsNovelSource(context, config);
            } else if (host.endsWith(".mihua.net") || host.endsWith(".7mihua.com")) {
                site = new MihuaSite(context, config);
            } else if (host.endsWith(".zhaishu.com") || host.endsWith(".zhaishu8.com")) {
                site = new ZhaishuSource(context, config);
            } else if (host.endsWith("cfwx.net") ) {
                site = new CfwxSite(context, config);
            } else if (host.contains(".123yq.") || host.endsWith(".33yq.com")) {
                site = new Yq33Source(context, config);
            } else if (host.equalsIgnoreCase("www.qqxs.cc") || host.equalsIgnoreCase("www.13xs.com")) {
                site = new Xs13Source(context, config);
            } else if ( host.endsWith(".365xs.org") || host.endsWith(".lewenwu.com")
                       || host.endsWith(".45xs.com") || host.endsWith(".xs82.com")) {
                site = new Xs82Site(context, config);
            } else {
                // Unknown hosts are logged and fall back to NullSite, so callers never see null
                // for a non-null url.
                Log.e(TAG, "No matched plugins: " + host);
                site = new NullSite(context, config);
            }

            // Applied after construction, so the flag is only in effect once create returns.
            site.setDefaultFlag(defFlag);
        }

        return site;
    }

    /**
     * Prepares img elements for client-side lazy loading. Each image gets a placeholder src, its
     * real URL in data-lazysrc, the id "mylazy" and the screen size and density as attributes.
     */
    private void fixLazyImages(Elements imgs) {
        int[] deviceSize = new int[2];
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Screen metrics are read once per call and then copied onto every image.
        deviceSize[0] = displayMetrics.widthPixels;
        deviceSize[1] = displayMetrics.heightPixels;

        float density = displayMetrics.density;

        for (Element img : imgs) {
            // The absolute src is read before the placeholder overwrites it; it is the last
            // fallback for data-lazysrc.
            String src = img.absUrl("src");
            String width = img.attr("width");

            // Images with width "0" are left untouched and get no data-lazysrc. saveImages then
            // reads an empty absUrl with no scheme and skips them, although fixImages has already
            // counted them.
            if (width != null && width.equals("0")) {
                continue;
            }

            // Inline sizes, styles and handlers are stripped so the page's own loading logic
            // cannot interfere with the placeholder swap.
            img.removeAttr("onmouseover");
            img.removeAttr("style");
            img.removeAttr("width");
            img.removeAttr("height");
            img.removeAttr("onload");
            img.removeAttr("zoomfile");
            img.removeAttr("onclick");
            img.removeAttr("id");

            // placeholder until the lazy loader sets the real image
            img.attr("src", "file:///android_asset/html/loader.gif");

            String imgSrc;
            // The first non-empty source attribute wins, checked in this order: osrc, file,
            // data-cover, data-ks-lazyload, data-original, then the original src.
            if (img.hasAttr("osrc") && (imgSrc = img.absUrl("osrc")) != null && (imgSrc.length() > 0)) {
                img.attr("data-lazysrc", imgSrc);
            } else if (img.hasAttr("file") && (imgSrc = img.absUrl("file")) != null && (imgSrc.length() > 0)) {
                img.attr("data-lazysrc", imgSrc);
            } else if (img.hasAttr("data-cover") && (imgSrc = img.absUrl("data-cover")) != null && (imgSrc.length() > 0)) {
                img.attr("data-lazysrc", imgSrc);
            } else if (img.hasAttr("data-ks-lazyload") && (imgSrc = img.absUrl("data-ks-lazyload")) != null && (imgSrc.length() > 0)) {
                img.attr("data-lazysrc", imgSrc);
            } else if (img.hasAttr("data-original") && (imgSrc = img.absUrl("data-original")) != null && (imgSrc.length() > 0)) {
                img.attr("data-lazysrc", imgSrc);
            } else {
                img.attr("data-lazysrc", src);
            }

            // Every processed image shares this id.
            img.attr("id", "mylazy");
            img.attr("device_width", Integer.toString(deviceSize[0]));
            img.attr("device_height", Integer.toString(deviceSize[1]));
            img.attr("density", Float.toString(density));
        }
    }

    /**
     * Runs the subclass search and always returns page JSON. Timeouts, I/O errors and any other
     * exception become err with a message instead of propagating; only unexpected exceptions are
     * logged.
     */
    private String fetchPage(int type, String url, String keyword, boolean isCacheEnabled) {
        NovelPageResult result = new NovelPageResult();

        try {
            search(type, url, keyword, isCacheEnabled, result);
            if(isCacheEnabled) {
                // A cached search result carries no next-page link.
                result.nextpageurl = null;
            }
        } catch (SocketTimeoutException e) {
            result.err = true;
            result.errmsg = "連線逾時 - 網站可能暫時有問題";
        } catch (IOException e) {
            result.err = true;
            result.errmsg = e.toString();
        } catch (Exception e) {
            LOG.error("", e);
            result.err = true;
            result.errmsg = e.toString();
        }

        // Error text is converted to the script variant chosen by the general language preference.
        if (result.hasError() && (result.errmsg != null)) {
            result.errmsg = ChineseConverter.getInstance(getContext()).convert(result.errmsg, isTraditionalChinese());
        }

        return JsonUtils.toNovelPageJson(result);
    }

    /**
     * Delegates to the addHeaders hook, which does nothing unless a subclass overrides it.
     */
    private void addCookies(Map<String, String> cookieMap) {
        addHeaders(cookieMap);
    }

    /**
     * Writes or clears the site's cookie preference. An index of -1 or an index with no entry in
     * cookieNames is ignored, and a null value removes the key.
     */
    private void saveCookie(int siteId, String cookieValue) {
        if (siteId == -1) {
            return;
        }

        String cookieName = cookieNames.get(siteId);
        if (cookieName == null) {
            return;
        }

        if (cookieValue == null) {
            prefs.edit().remove(cookieName).apply();
        } else {
            prefs.edit().putString(cookieName, cookieValue).apply();
        }
    }

    protected final String replaceHost(String url, String scheme, String host) {
        Uri uri = Uri.parse(url);
        String scheme2 = uri.getScheme();
        String host2 = uri.getHost();
        url = url.replace(scheme2 + "://", scheme + "://");
        url = url.replace(host2, host);
        return url;
    }

    /**
     * The page argument reaches fetchUrl as fetchType, where rewriteUrlPage can turn it into a
     * page URL. Errors come back as JSON, just like results.
     */
    public final String getNovelList(String url, int page) {
        NovelListResult result = new NovelListResult();

        try {
            SiteResponse res = fetchUrl(url, page, null);
            // A verification page marks verify and clears saved cookies through saveCookies(null)
            // before returning.
            if (isVerifyPage(res)) {
                result.verify = true;
                saveCookies(null);
                return JsonUtils.toNovelListJson(result);
            }
            // A 403 is retried once with an empty user agent when the site opts in, and the retry
            // is checked again for a verification page.
            if (!res.isSuccessful() && res.code() == 403 && shouldRetry403()) {
                res = fetchUrl(url, page, "");
                if (isVerifyPage(res)) {
                    result.verify = true;
                    saveCookies(null);
                    return JsonUtils.toNovelListJson(result);
                }
            }
            if (!res.isSuccessful()) {
                result.err = true;
                result.errmsg = res.message() + " (" + res.code() + ")";
                return JsonUtils.toNovelListJson(result);
            }
            // When parseListDocument is false, parseNovelList gets a null Document and must read
            // the raw response itself.
            if (parseListDocument()) {
                parseNovelList(url, HtmlParser.parse(res.getBodyString(), res.getFinalUrl()), res, result);
            } else {
                parseNovelList(url, null, res, result);
            }
            // Only error text set by the subclass is converted here; the catch blocks below set
            // their own messages.
            if (result.hasError() && result.errmsg != null) {
                result.errmsg = ChineseConverter.getInstance(getContext()).convert(result.errmsg, isTraditionalChinese());
            }
        } catch (SocketTimeoutException e) {
            result.err = true;
            result.errmsg = ChineseConverter.getInstance(getContext())
                    .convert("連線逾時 - 網站可能暫時有問題", isTraditionalChinese());
        } catch (IOException e) {
            result.err = true;
            result.errmsg = e.toString();
        } catch (Exception e) {
            LOG.error("", e);
            result.err = true;
            result.errmsg = e.toString();
        }

        return JsonUtils.toNovelListJson(result);
    }

    /**
     * isMultiPage is true when called from getChapters with an empty chapter list, false from
     * getNovelName. A null return marks the chapter-list result as unexpected.
     */
    protected abstract String parseTitle(Document doc, SiteResponse res, boolean isMultiPage);

    /**
     * type is 1 for a title search and 2 for an author search, as passed by fetchPage.
     */
    protected abstract void search(int type, String url, String keyword, boolean isCachePage,
            NovelPageResult pageResult) throws IOException;

    protected abstract void parseSearchResults(SiteResponse resp, NovelPageResult result);

    protected abstract void parseContent(String url, String contentUrl, SiteResponse res,
            boolean fetchImages,
            boolean cacheImages, boolean updateCheckOnly, ChapterContent chapter, String chapterParent,
            ContentResult result) throws IOException;

    /**
     * Default is a no-op, so only subclasses that split content across pages override it.
     */
    protected void parseContentPage(String url, String contentUrl, String pageUrl, boolean fetchImages,
            boolean cacheImages, ChapterContent chapter, String chapterParent, ContentResult result) {
    }

    protected abstract void parseNovelList(String url, Document doc, SiteResponse res,
            NovelListResult result);

    /**
     * Downloads lazily loaded images to imgParent and points them at the local copies. Nothing
     * happens unless both fetchImages and cacheImages are true.
     */
    protected final void saveImages(String pageUrl, Elements imgs, boolean fetchImages,
            boolean cacheImages,
            String imgParent) {
        if (imgs.size() == 0 || !fetchImages || !cacheImages) {
            return;
        }

        File parent = new File(imgParent);

        for (Element img : imgs) {
            String src = img.absUrl("data-lazysrc");

            // only remote images are downloaded
            String scheme = Uri.parse(src).getScheme();
            // Only http and https sources are downloaded; placeholders, file URLs and empty values
            // are skipped.
            if (scheme == null || !scheme.startsWith("http")) {
                continue;
            }

            // The file name comes from the image URL through UrlEncoder.toFileName, so the same
            // URL maps to the same file.
            String path = new File(parent, UrlEncoder.toFileName(src, true)).getAbsolutePath();

            // A failed download leaves the remote URL in data-lazysrc, so the image still loads
            // online.
            if (saveImage(src, pageUrl, path)) {
                img.attr("data-lazysrc", "file:///" + path);
                img.attr("onclick", "javascript:weakapp_go_url('file:///" + path + "');");
            }
        }
    }

    protected abstract void parseChapterList(Document doc, String url, SiteResponse res, String dir,
            List<ChapterLink> chapters, FetchStatus result);

    /**
     * Prepares the images of the content for lazy loading and caches them.
     */
    protected final void fixImages(Element content, String pageUrl, boolean fetchImages,
            boolean cacheImages,
            String imgPath, ChapterContent chapter, boolean isCachePage) {
        // Adds the image count to the chapter before any filtering, then runs the lazy-load
        // rewrite and the download step.
        Elements imgs = content.select("img");
        int imgCount = imgs.size();
        if (imgCount == 0) {
            return;
        }

        chapter.image_count += imgCount;

        fixLazyImages(imgs);
        // For cache pages the referer sent with image requests is the content URL built by
        // buildContentUrl, not the raw page URL.
        if (isCachePage) {
            pageUrl = buildContentUrl(pageUrl);
        }
        saveImages(pageUrl, imgs, fetchImages, cacheImages, imgPath);
    }

    /**
     * Strips markup from extracted chapter content while keeping its text. Hidden elements are
     * selected by their style before the last step removes every style attribute; reversing that
     * order would leave hidden text in place.
     */
    protected final void cleanElement(Element content, boolean cleanUrls) {
        if (content != null) {
            // hidden content
            content.select("*[style*=font-size:0]").remove();
            content.select("*[style*=display:none]").remove();

            content.select("script").remove();

            // Elements with these classes are removed with their text; every other font element is
            // only unwrapped.
            content.select("font.jammer").remove();
            content.select("font.Gav480").remove();
            content.select("font").unwrap();
            content.select("strong").unwrap();
            content.select("h1").unwrap();
            content.select("h2").unwrap();
            content.select("h3").unwrap();
            content.select("b").unwrap();

            // Links are unwrapped to plain text only when the caller asks for it.
            if (cleanUrls) {
                content.select("a").unwrap();
            }

            content.select("label").unwrap();

            // remove bgcolor and style
            content.select("*[bgcolor]").removeAttr("bgcolor");
            content.select("*[style]").removeAttr("style");
        }
    }

    /**
     * Same steps as fixImages for an element list, but the given imgUrl is used as the referer as
     * it is.
     */
    protected final void fixImagesList(Elements imgs, String imgUrl, boolean fetchImages,
            boolean cacheImages,
            String imgPath, ChapterContent chapter) {
        int imgCount = imgs.size();
        if (imgCount == 0) {
            return;
        }

        chapter.image_count += imgCount;

        fixLazyImages(imgs);
        saveImages(imgUrl, imgs, fetchImages, cacheImages, imgPath);
    }

    /**
     * check if the response is a verification page
     */
    protected boolean isVerifyPage(SiteResponse res) {
        // Default is false. Subclasses that return true make getNovelList, getChapters and
        // fetchNovel report verify instead of parsing.
        return false;
    }

    /**
     * A null ua lets execute fall back to getUserAgent; an empty ua sends no User-Agent header.
     */
    protected SiteResponse fetchChapterList(String url, String ua) throws IOException {
        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder().setUrl(buildChapterUrl(url));
        if (ua != null) {
            builder.userAgent(ua);
        }
        return execute(builder.build());
    }

    /**
     * Replaces the host text only, leaving the scheme alone.
     */
    protected final String replaceUrlHost(String url, String host) {
        Uri uri = Uri.parse(url);
        String host2 = uri.getHost();
        url = url.replace(host2, host);
        return url;
    }

    protected final String replaceUrlScheme(String url, String scheme) {
        Uri uri = Uri.parse(url);
        String scheme2 = uri.getScheme() + "://";
        url = url.replace(scheme2, scheme + "://");
        return url;
    }

    /**
     * Returns null for disabled sites or a null url; otherwise resolveUrl decides, and by default
     * it returns the url unchanged.
     */
    public final String getNovelUrl(String url) {
        if (!isEnabled() || url == null) {
            return null;
        }

        return resolveUrl(url);
    }

    public final Context getContext() {
        return appContext;
    }

    /**
     * Default returns null, meaning no transform is offered.
     */
    public String transformUrl(String url, boolean isBookId) {
        return null;
    }

    /**
     * Reads the package versionCode to set legacyVersion; if the package lookup fails the field
     * keeps its default of true.
     */
    public NovelSite(Context context, NovelSiteConfig siteConfig) {
        this.appContext = context;
        this.siteConfig = siteConfig;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.sitesPrefs = context.getSharedPreferences("tw.clotai.easyreader.SITES", Context.MODE_PRIVATE);
        try {
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            this.legacyVersion = code < 106;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * While isOnline is false the result is marked unexpected and no request is made.
     */
    public final String searchByAuthor(String url, String author) {
        String content = null;

        if (!isOnline()) {
            NovelPageResult result = new NovelPageResult();
            result.unexpected = true;
            content = JsonUtils.toNovelPageJson(result);
        } else {
            content = fetchPage(2, url, author, false);
        }

        return content;
    }

    /**
     * isCached is passed through to fetchPage, which then drops the next-page link.
     */
    public final String searchByTitle(String url, String keyword, boolean isCached) {
        String bookInfo = null;

        if (!isOnline()) {
            NovelPageResult result = new NovelPageResult();
            result.unexpected = true;
            bookInfo = JsonUtils.toNovelPageJson(result);
        } else {
            bookInfo = fetchPage(1, url, keyword, isCached);
        }

        return bookInfo;
    }

    /**
     * Fetches and parses a book's chapter list, writes it to the index files when there is
     * something new, and returns FetchStatus JSON.
     */
    public final String getChapters(String bookId, String cacheType, String url,
    		String indexPath, int knownChaptersCount) {
        FetchStatus result = new FetchStatus();

        try {
            List<ChapterLink> chapters = new ArrayList<ChapterLink>();
            Document doc = null;
            SiteResponse res;

            // A 403 is retried once with an empty user agent when the site opts in. The
            // verification check that follows sees the final response.
            res = fetchChapterList(url, null);
            if (!res.isSuccessful() && res.code() == 403 && shouldRetry403()) {
                res = fetchChapterList(url, "");
            }

            if (isVerifyPage(res)) {
                result.verify = true;
                saveCookies(null);
                return JsonUtils.toJson(result);
            }
            if (!res.isSuccessful()) {
                result.err = true;
                result.errmsg = res.message() + " (" + res.code() + ")";
                return JsonUtils.toJson(result);
            }

            // The response is parsed into a Document only when parseDocument is true; otherwise
            // parseChapterList gets null.
            if (parseDocument()) {
                doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
            }

            parseChapterList(doc, url, res, cacheType, chapters, result);
            if (!result.hasError()) {
                // An empty list is only an error when no title can be parsed either. The document
                // is built on demand if it was skipped before.
                if (chapters.isEmpty()) {
                    if (!parseDocument()) {
                        doc = HtmlParser.parse(res.getBodyString(), res.getFinalUrl());
                    }
                    String title = parseTitle(doc, res, true);
                    result.unexpected = title == null;
                }
                // With knownChaptersCount at 0 or below the list is always written. Otherwise it
                // is written only when it grew. Example: known 120, parsed 125 sets hasupdate and
                // writes; known 125, parsed 125 writes nothing.
                if (!result.unexpected) {
                    boolean checking = true;
                    result.chaptersCount = chapters.size();
                    if (knownChaptersCount > 0) {
                        checking = knownChaptersCount < result.chaptersCount;
                        if (checking) {
                            result.hasupdate = true;
                        }
                    }
                    if (checking) {
                        LOG.debug("keep chapters: {}", indexPath);
                        CacheWriter.writeNovelFiles(getContext(), isTraditionalChinese(), bookId, cacheType, url, indexPath, chapters);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            result.err = true;
            result.errmsg = "連線逾時 - 網站可能暫時有問題";
        } catch (IOException e) {
            result.err = true;
            result.errmsg = e.toString();
        } catch (Exception e) {
            LOG.error("", e);
            result.err = true;
            result.errmsg = e.toString();
        }

        return JsonUtils.toJson(result);
    }

    /**
     * Disabled sites get a fixed suffix added to their name; a null name stays null.
     */
    public final String getDisplayName() {
        String name = getSiteName();
        if ((name != null) && !isEnabled()) {
            name += " [不再支援]";
        }
        return name;
    }

    public final boolean isAvailable() {
        return isOnline();
    }

    /**
     * Returns the converted title, or null if resolveUrl yields null, the response fails, parsing
     * finds nothing or any exception is raised.
     */
    public final String getNovelName(String url) {
        String searchedName = null;
        url = resolveUrl(url);

        if (url == null) {
            return null;
        }

        try {
            Log.d(TAG, "Using [" + url + "]");
            // fetchRaw decodes with getPageEncoding rather than the default encoding.
            SiteResponse res = fetchRaw(url);
            if (res.isSuccessful()) {
                searchedName = parseTitle(HtmlParser.parse(res.getBodyString(), res.getFinalUrl()), res, false);
                if (searchedName != null) {
                    searchedName = ChineseConverter.getInstance(getContext()).convert(searchedName, isTraditionalChinese());
                }
            }
        } catch (Exception e) {
            LOG.error("", e);
        }

        return searchedName;
    }

    /**
     * Uses the general language preference, not the reading display one.
     */
    public final boolean isTraditionalChinese() {
        return isTraditionalDisplay(false);
    }

    /**
     * Both preferences count as traditional when their value is "0". For web display,
     * prefs_readings_default_display set to true replaces the stored choice with the site's
     * isDefaultDisplay.
     */
    public final boolean isTraditionalDisplay(boolean isWeb) {
        String dftLang = defaultFlag ? "0" : "1";
        boolean bool;
        if (isWeb) {
            bool = prefs.getString("prefs_readings_display", dftLang).equals("0");
            if (prefs.getBoolean("prefs_readings_default_display", false)) {
                bool = isDefaultDisplay();
            }
        } else {
            bool = prefs.getString("pref_general_cur_language", dftLang).equals("0");
        }
        return bool;
    }

    protected final void setDefaultFlag(boolean flag) {
        this.defaultFlag = flag;
    }

    /**
     * fetchType is the page number from getNovelList; rewriteUrlPage can fold it into the URL.
     */
    protected SiteResponse fetchUrl(String url, int fetchType, String ua) throws IOException {
        url = rewriteUrlPage(url, fetchType);
        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder().setUrl(url);
        if (ua != null) {
            builder.userAgent(ua);
        }
        return execute(builder.build());
    }

    /**
     * The request URL comes from contentUrl through buildContentUrl; url is not used by this
     * default.
     */
    protected SiteResponse fetchVerified(String url, String contentUrl, String ua) throws IOException {
        SiteRequest.RequestBuilder builder = new SiteRequest.RequestBuilder();
        builder.setUrl(buildContentUrl(contentUrl));
        if (ua != null) {
            builder.userAgent(ua);
        }
        return execute(builder.build());
    }

    protected abstract String getBackupCookieHost();

    public String resolveUrl(String url) {
        return url;
    }

    /**
     * site display name
     */
    protected abstract String getSiteName();

    /**
     * Default requests use the mobile user agent.
     */
    protected String getUserAgent() {
        return getMobileUserAgent();
    }

    /**
     * Default is false. True turns on the cookie handling in buildRequest, execute, createClient's
     * interceptor and getCookieHost.
     */
    protected boolean needsCookies() {
        return false;
    }

    public abstract String getEncoding();

    /**
     * Applied to the connect, read and write timeouts alike; the default is 60 000 ms.
     */
    protected int getTimeoutMs() {
        return 60 * 1000;
    }

    /**
     * Passed to PersistentCookieStore.saveCookies for cookies received in responses.
     */
    protected boolean shareCookies() {
        return false;
    }

    protected boolean isOnline() {
        return true;
    }

    protected boolean isEnabled() {
        return true;
    }

    protected String getBackupHost() {
        return null;
    }

    protected boolean isDefaultDisplay() {
        return false;
    }

    /**
     * True makes getCookieHost use getBackupHost.
     */
    protected boolean hasLoginCookie() {
        return false;
    }

    /**
     * False for a negative index. A stored cookie string made only of whitespace also counts as
     * none.
     */
    protected boolean hasSavedCookie() {
        int id = getSiteIndex();
        if (id < 0) {
            return false;
        } else {
            String ck = getSiteCookie(id);
            return ck != null && ck.trim().length() > 0;
        }
    }

    /**
     * Both preferences default to true. When either is off, fetchNovel treats update calls as
     * checks only.
     */
    protected final boolean isFavoriteCheckEnabled() {
        return prefs.getBoolean("pref_fav_check_forum", true)
                && prefs.getBoolean("pref_fav_forum_update_dl", true);
    }

    /**
     * if the chapter list page is parsed into a document before parsing
     */
    protected boolean parseDocument() {
        return true;
    }

    /**
     * if the novel list page is parsed into a document before parsing
     */
    protected boolean parseListDocument() {
        return true;
    }

    /**
     * Multi-page sites take the floor_count update branch in fetchNovel.
     */
    protected boolean isMultiPage() {
        return false;
    }

    protected abstract String getSiteTag();

    /**
     * -1 means the site has no cookie preference entry.
     */
    protected int getSiteIndex() {
        return -1;
    }

    public abstract String getBookId(String url);

    /**
     * Opt-in for the single retry with an empty user agent after a 403.
     */
    protected boolean shouldRetry403() {
        return false;
    }

    protected boolean hasBackupHost() {
        return false;
    }

    /**
     * The stored value "1" selects date ordering; it defaults to "0".
     */
    protected final boolean isSearchByDate() {
        return "1".equals(prefs.getString("pref_general_search_result_by_date", "0"));
    }

    protected final boolean isSearchRestricted() {
        return prefs.getBoolean("prefs_general_search_retrict", true);
    }

    /**
     * Sets the charset explicitly to getPageEncoding, so execute does not fall back to
     * getEncoding.
     */
    protected SiteResponse fetchRaw(String url) throws IOException {
        return execute(new SiteRequest.RequestBuilder().setUrl(url).setCharset(getPageEncoding()).build());
    }

    /**
     * A null request from buildRequestFor yields an empty SiteResponse instead of a network call.
     */
    protected SiteResponse fetchByUrl(String url) throws IOException {
        SiteRequest req = buildRequestFor(url);
        return req == null? new SiteResponse(null) : execute(req);
    }

    protected SiteRequest buildRequestFor(String url) throws IOException {
        return new SiteRequest.RequestBuilder().setUrl(url).build();
    }

    /**
     * A client with no URL gets no proxy, and redirects are followed.
     */
    protected final OkHttpClient newClient() {
        return newClientFor(null);
    }

    protected final OkHttpClient newClientFor(String url) {
        return createClient(url, true);
    }

    protected final SharedPreferences getPrefs() {
        return prefs;
    }

    protected final SharedPreferences getSitesPrefs() {
        return sitesPrefs;
    }

    protected final String getSiteCookie(int id) {
        if (id != -1) {
            String cookieName = cookieNames.get(id);
            if (cookieName != null) {
                return prefs.getString(cookieName, null);
            }
        }
        return null;
    }

    /**
     * Starts from the saved preference cookie string, or from an empty map for index -1, then lets
     * the addHeaders hook add entries.
     */
    protected final Map<String, String> getCookieMap() {
        int id = getSiteIndex();
        final Map<String, String> cookieMap;
        if (id == -1) {
            cookieMap = new HashMap<String, String>(5);
        } else {
            cookieMap = CookieUtils.parseCookies(getSiteCookie(id));
        }
        addCookies(cookieMap);
        return cookieMap;
    }

    protected void addHeaders(Map<String, String> cookieMap) {
    }

    protected String getPageEncoding() {
        return getEncoding();
    }

    /**
     * Modern TLS plus plain HTTP; sites can override this for older TLS setups.
     */
    protected List<ConnectionSpec> getConnectionSpecs() {
        return Collections.unmodifiableList(Arrays.asList(new ConnectionSpec[]{ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT}));
    }

    protected String rewriteUrl(String url, int fetchType) {
        return url;
    }

    /**
     * Hook used by fetchUrl; by default the page number is ignored.
     */
    protected String rewriteUrlPage(String url, int fetchType) {
        return url;
    }

    /**
     * Runs one request with the site's user agent and encoding, posts form parameters when present
     * and syncs cookies after the response. Two failures get one retry each: a "not found:" cause
     * when retryOnNotFound is set, and a truncated stream when compression was still on.
     */
    protected final SiteResponse execute(SiteRequest request) throws IOException {
        SiteResponse response = new SiteResponse(request);
        String ua = request.getUserAgent();
        if (ua == null) {
            ua = getUserAgent();
        }
        String encoding = request.getCharset();
        if (encoding == null) {
            encoding = getEncoding();
        }
        try {
            // A new client is built for every request so that the proxy and redirect policy follow
            // this request's URL and settings.
            OkHttpClient client = createClient(request.getUrl(), request.isFollowRedirects());
            Request.Builder builder = buildRequest(request.getUrl(), request.getReferrer(), ua, request.getHeaders(), request.getCookies());
            // An empty Accept-Encoding header asks for an uncompressed body; the retry below sets
            // this flag.
            if (request.isNoCompression()) {
                builder.addHeader("Accept-Encoding", "");
            }
            if (request.hasFormParams()) {
                FormBody.Builder form = new FormBody.Builder();
                for (FormParam field : request.getFormParams()) {
                    // Values are encoded in the page charset and added as already encoded, so the
                    // body matches the site's charset rather than UTF-8.
                    form.addEncoded(field.getKey(), URLEncoder.encode(field.getValue(), encoding));
                }
                builder.post(form.build());
            }
            response.parseResponse(client.newCall(builder.build()).execute(), encoding);
            // Uses the final URL after redirects, so cookies set for the landing host are picked
            // up.
            if (needsCookies()) {
                syncCookies(response.getFinalUrl());
            }
        } catch (IOException e) {
            Throwable cause = e.getCause();
            String causeMsg = null;
            if (cause != null) {
                causeMsg = cause.toString();
            }
            String msg = e.toString();
            if (!TextUtils.isEmpty(causeMsg) && causeMsg.contains("not found:") && request.isRetryOnNotFound()) {
                // host lookup failed, retry once
                SystemClock.sleep(500L);
                // The rebuilt request clears retryOnNotFound, so a second lookup failure is thrown
                // instead of retried again.
                response = execute(request.newBuilder().retryOnNotFound(false).build());
            } else {
                // Any other IOException is rethrown, as is a truncated stream that already had
                // compression turned off.
                if (TextUtils.isEmpty(msg) || !msg.contains("unexpected end of stream") || request.isNoCompression()) {
                    throw e;
                }
                // truncated stream, retry once without compression
                SystemClock.sleep(500L);
                response = execute(request.newBuilder().noCompression(true).build());
            }
        } catch (Exception e) {
            // Non-I/O failures are wrapped, so callers only need to handle IOException.
            throw new IOException(e);
        }
        return response;
    }

    /**
     * Saves the given cookie string for the site, or clears the site cookies when it is empty.
     */
    protected final void saveCookies(String cookieString) {
        // Updates all three cookie stores. An empty string clears the host's root domain in the
        // persistent store and the host's CookieUtils cookies. A non-empty string is parsed and
        // merged over getCookieMap. The joined result always ends in the site preference.
        String host = getCookieHost();

        Map<String, String> cs;
        if (TextUtils.isEmpty(cookieString)) {
            cs = new HashMap<>();
            if (!TextUtils.isEmpty(host)) {
                String hostDomain = CookieUtils.getRootDomain(host);
                PersistentCookieStore.getInstance(getContext()).removeCookies(hostDomain);
            }

            CookieUtils.setCookies(getContext(), host, null);
        } else {
            // processCookie lets a subclass adjust the raw string before it is split on ";".
            String processedCookie = processCookie(cookieString);

            cs = getCookieMap();

            if (!TextUtils.isEmpty(host)) {
                String hostUrl = host;
                String hostDomain = CookieUtils.getRootDomain(hostUrl);

                List<Cookie> cookies = new ArrayList<>();

                // The cookie host is used as a URL here, so getBackupHost and getBackupCookieHost
                // must return values with a scheme.
                HttpUrl location = HttpUrl.get(URI.create(hostUrl));
                Cookie.Builder ckBuilder = new Cookie.Builder();
                final String[] toks = processedCookie.split(";");
                for (String tok : toks) {
                    Cookie ck = Cookie.parse(location, tok);
                    // skip unparsable and blank cookies
                    if (ck == null || ck.value().trim().length() == 0) {
                        continue;
                    }

                    // Each parsed cookie is rebuilt with the root domain, so it applies to every
                    // subdomain of the host. The shared builder has name, value and domain
                    // overwritten on every pass.
                    ckBuilder.name(ck.name());
                    ckBuilder.value(ck.value());
                    ckBuilder.domain(hostDomain);

                    Cookie cookie = ckBuilder.build();
                    cookies.add(cookie);
                    cs.put(ck.name(), ck.value());
                }
                // Saved with sharing on, unlike response cookies, which follow shareCookies.
                PersistentCookieStore.getInstance(getContext()).saveCookies(cookies, true);
            }

            CookieUtils.setCookies(getContext(), host, cs);
        }

        // Passing null or "" ends up saving the joined form of an empty map.
        saveCookie(getSiteIndex(), CookieUtils.joinCookies(cs));
    }

    /**
     * Merges the store's cookies for url over the preference and hook cookies, then writes the
     * result back to the preference and to CookieUtils.
     */
    protected final void syncCookies(String url) {
        Map<String, String> cs = getCookieMap();

        List<Cookie> cks = PersistentCookieStore.getInstance(getContext()).getCookies(url);
        for (Cookie ck : cks) {
            cs.put(ck.name(), ck.value());
        }
        saveCookie(getSiteIndex(), CookieUtils.joinCookies(cs));
        CookieUtils.setCookies(getContext(), url, cs);
    }

    /**
     * Default passes the cookie string through unchanged.
     */
    protected String processCookie(String cookieString) {
        return cookieString;
    }

    /**
     * Removes runs of nine dashes, nine em dashes or nine ellipses, and runs of three fullwidth
     * exclamation marks. The pattern is compiled on every call.
     */
    protected final String stripSeparators(String content) {
        Pattern pattern = Pattern.compile("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|---------" +
                "|\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026|\uff01\uff01\uff01");
        Matcher m = pattern.matcher(content);
        if (m.find()) {
            content = m.replaceAll("");
        }
        return content;
    }

    /**
     * The proxy preference defaults to on. The system proxy is only consulted on mobile networks,
     * and only its first choice is used. A malformed URL means no proxy.
     */
    protected final Proxy getProxy(String url) {
        if (!prefs.getBoolean("pref_general_use_proxy", true)) {
            return null;
        }
        NetworkInfo networkInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // the system proxy is only used on mobile networks
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            ProxySelector selector = ProxySelector.getDefault();
            if (selector != null) {
                try {
                    List<Proxy> proxies = selector.select(new URI(url));
                    if (proxies.size() > 0) {
                        return proxies.get(0);
                    }
                } catch (URISyntaxException e) {
                    return null;
                }
            }
        }
        return null;
    }

    protected final OkHttpClient createClient(String url, boolean followRedirects) {
        Proxy proxy = null;
        // Deriving from the shared client reuses its connection pool and dispatcher; only the
        // settings below differ per request.
        OkHttpClient.Builder builder = siteConfig.httpClient.newBuilder();
        builder.connectTimeout(getTimeoutMs(), TimeUnit.MILLISECONDS).readTimeout(getTimeoutMs(), TimeUnit.MILLISECONDS)
                .writeTimeout(getTimeoutMs(), TimeUnit.MILLISECONDS).followRedirects(followRedirects).followSslRedirects(followRedirects)
                .cache(null).addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (!response.isSuccessful()) {}
                // store cookies set by the response
                if (NovelSite.this.needsCookies()) {
                    List<String> headers = response.headers("Set-Cookie");
                    if (!headers.isEmpty()) {
                        HttpUrl requestUrl = chain.request().url();
                        List<Cookie> cookies = new ArrayList<>();
                        for (String header : headers) {
                            Cookie cookie = Cookie.parse(requestUrl, header);
                            if (cookie != null) {
                                cookies.add(cookie);
                            }
                        }
                        String urlString = requestUrl.toString();
                        Context context = NovelSite.this.getContext();
                        // After saving, all stored cookies for the URL, not just the new ones, are
                        // pushed to CookieUtils.
                        PersistentCookieStore.getInstance(NovelSite.this.getContext()).saveCookies(cookies, NovelSite.this.shareCookies());
                        List<Cookie> stored = PersistentCookieStore.getInstance(context).getCookies(urlString);
                        if (stored != null) {
                            Map<String, String> map = new HashMap<>();
                            for (Cookie cookie : stored) {
                                map.put(cookie.name(), cookie.value());
                            }
                            CookieUtils.setCookies(context, urlString, map);
                        }
                    }
                }
                return response;
            }
        });
        // Without a URL no proxy lookup is done.
        if (url != null) {
            proxy = getProxy(url);
        }
        if (proxy != null) {
            builder.proxy(proxy);
        }
        builder.protocols(getProtocols());
        builder.connectionSpecs(getConnectionSpecs());
        return builder.build();
    }

    protected String buildChapterUrl(String url)
    {
        return url;
    }

    /**
     * Names the page file inside the cache directory when useFileCache is on; the default puts
     * every page in file "1".
     */
    protected int getFileIndex(String contentUrl) {
        return 1;
    }

    protected String buildPageUrl(String url) {
        return url;
    }

    protected String buildContentUrl(String url) {
        return url;
    }

    protected String buildSearchUrl(String url) {
        return url;
    }

    /**
     * Mobile browser string returned by the default getUserAgent.
     */
    protected final String getMobileUserAgent() {
        return "Mozilla/5.0 (Linux; Android 8.0.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.66 Mobile Safari/537.36";
    }

    /**
     * Desktop browser string that subclasses can return from getUserAgent.
     */
    protected final String getDesktopUserAgent() {
        return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36";
    }

    /**
     * Version 1 wraps content in a plain div; version 2 converts it to a TTS body. Legacy is
     * chosen for versionCode below 106 or when TTS is off.
     */
    protected boolean useLegacyCache() {
        return legacyVersion || !isTtsEnabled();
    }

    /**
     * Reads the "<siteTag>_bak_host" flag from the same preference file as sitesPrefs, but only
     * for sites that report a backup host.
     */
    protected final boolean useBackupHost() {
        return hasBackupHost() ? getContext().getSharedPreferences("tw.clotai.easyreader.SITES", Context.MODE_PRIVATE)
                                    .getBoolean(getSiteTag() + "_bak_host", false) : false;
    }

    /**
     * True turns the cache filename into a directory holding one file per page.
     */
    protected boolean useFileCache() {
        return false;
    }

    protected boolean useHttp1Only() {
        return false;
    }

    /**
     * Fetches and parses one chapter page, converts its text, and either writes it to filename or
     * returns it inline. updateTag is -1 for a normal read; otherwise it is the known floor count
     * of a multi-page thread.
     */
    public final String fetchNovel(String url, String contentUrl, String filename, boolean fetchImages, boolean cacheImages, int updateTag) {
        ContentResult result = new ContentResult();

        try {
            // Unlike getNovelList and getChapters, a verification page here does not clear saved
            // cookies.
            SiteResponse res = fetchVerified(url, contentUrl, null);
            if (isVerifyPage(res)) {
                result.verify = true;
                return JsonUtils.toContentJson(result);
            }
            if (!res.isSuccessful() && res.code() == 403 && shouldRetry403()) {
                res = fetchVerified(url, contentUrl, "");
                if (isVerifyPage(res)) {
                    result.verify = true;
                    return JsonUtils.toContentJson(result);
                }
            }
            if (!res.isSuccessful()) {
                result.err = true;
                result.errmsg = res.message() + " (" + res.code() + ")";
                return JsonUtils.toContentJson(result);
            }

            boolean isCachePage = isCacheNovels();

            ChapterContent chapter = new ChapterContent();

            // The format version is stored in the chapter so a reader can tell how content was
            // wrapped.
            if (useLegacyCache()) {
                chapter.version = 1;
            } else {
                chapter.version = 2;
            }
            // The stored URL goes through buildContentUrl, the same mapping used for the request.
            chapter.url = buildContentUrl(contentUrl);
            chapter.encoding = "utf-8";
            chapter.utc_timestamp = System.currentTimeMillis();

            File cacheFile = new File(filename);
            String chapterParent = cacheFile.getParent();

            // An update call with the favourite check off only checks for new floors and is not
            // written.
            boolean updateCheckOnly = updateTag != -1 && !isFavoriteCheckEnabled();

            parseContent(url, contentUrl, res, fetchImages, cacheImages, updateCheckOnly, chapter, chapterParent, result);
            if (result.unexpected) {
                // the response stayed on the requested page
                Uri oriUri = Uri.parse(url);
                String oriPath = oriUri.getPath();
                if (oriPath.endsWith("/")) {
                    oriPath = oriPath.substring(0, oriPath.length() - 1);
                }
                // Path and query are joined after one trailing slash is removed; a missing query
                // adds "_null" on both sides. Example: "/b/12/?p=1" becomes "/b/12_p=1".
                String path = oriPath + "_" + oriUri.getQuery();
                Uri uri = Uri.parse(res.getFinalUrl());
                String path2 = uri.getPath();
                if (path2.endsWith("/")) {
                    path2 = path2.substring(0, path2.length() - 1);
                }
                path2 = path2 + "_" + uri.getQuery();

                // If the site served the very page that was asked for, the unexpected result turns
                // into an error asking the user to refresh the chapter list.
                if (UrlUtils.isSameUrlPath(path, path2)) {
                    result.unexpected = false;
                    result.err = true;
                    String errmsg = ChineseConverter.getInstance(getContext()).convert("請至章節目錄重新整理後再點入. 如果問題一樣, 表示網站本身連結錯誤. 需等網站修復.", isTraditionalDisplay(true));
                    result.errmsg = errmsg;
                }
            }
            if (result.hasError()) {
                if (result.errmsg != null) {
                    result.errmsg = ChineseConverter.getInstance(getContext()).convert(result.errmsg.trim(), isTraditionalDisplay(true));
                }
                return JsonUtils.toContentJson(result);
            }

            // Text conversion and wrapping are skipped only for multi-page update checks, where
            // only floor_count matters.
            if (!(isMultiPage() && updateTag != -1 && !isFavoriteCheckEnabled())) {
                String rtnTitle = ChineseConverter.getInstance(getContext()).convert(chapter.content, isTraditionalDisplay(true));
                if (useLegacyCache()) {
                    chapter.content = new StringBuilder().append("<div class='novel'>").append(rtnTitle).append("</div>").toString();
                } else {
                    chapter.content = TtsConverter.convertToTtsBody(chapter.url, "<div class='novel'>" + rtnTitle + "</div>", 1).getBody();
                }
                chapter.content_len = chapter.content.length();
            }

            // Multi-page, normal read: cache or return inline. Update check: flag an update when
            // floor_count exceeds updateTag, for example 35 against 30, and write it only if the
            // favourite check is on.
            if (isMultiPage()) {
                if (updateTag == -1) {
                    if (isCachePage || cacheImages) {
                        CacheWriter.writeJson(getContext(), filename, chapter);
                    } else {
                        result.content = chapter;
                    }
                } else if (chapter.floor_count > updateTag) {
                    if (isFavoriteCheckEnabled()) {
                        CacheWriter.writeJson(getContext(), filename, chapter);
                    }

                    result.hasupdate = true;
                }
            } else {
                // Single-page chapters report their last page index to the caller.
                result.chapterMaxPageIdx = chapter.chapterMaxPageIdx;

                if (isCachePage || cacheImages) {
                    if (useFileCache()) {
                        // the cache path becomes a directory of page files
                        File cacheDir = new File(filename);
                        // A plain file left at the cache path is deleted so the directory can be
                        // created there.
                        if (cacheDir.exists() && cacheDir.isFile()) {
                            FileOpener.deleteFile(getContext(), cacheDir);
                        }
                        if (!cacheDir.exists()){
                            FileOpener.makeDirs(getContext(), cacheDir);
                        }
                        int fileIdx = getFileIndex(contentUrl);
                        filename = new File(cacheDir, Integer.toString(fileIdx)).getAbsolutePath();
                    }
                    CacheWriter.writeJson(getContext(), filename, chapter);
                } else {
                    result.content = chapter;
                }
            }
        } catch (SocketTimeoutException e) {
            result.err = true;
            // Timeout text uses the web display preference, like the other messages in this
            // method.
            result.errmsg = ChineseConverter.getInstance(getContext()).convert("連線逾時 - 網站可能暫時有問題", isTraditionalDisplay(true));
        } catch (Exception e) {
            e.printStackTrace();
            result.err = true;
            result.errmsg = e.toString();
        }

        return JsonUtils.toContentJson(result);
    }

    /**
     * Downloads an image to a local file.
     *
     * @param imgUrl    image to download
     * @param pageUrl   referer
     * @param imagePath target path
     * @return true if saved
     */
    protected boolean saveImage(String imgUrl, String pageUrl, String imagePath) {
        Response res = null;
        OkHttpClient client = newClient();
        // Sends the page URL as referer with the site's user agent and preference cookies, so
        // sites that check either still serve the image.
        Request.Builder builder = buildRequest(imgUrl, pageUrl, getUserAgent(), null, getCookieMap());

        try {
            res = client.newCall(builder.build()).execute();
            if (res.isSuccessful()) {
                InputStream inputStream = res.body().byteStream();
                return FileOpener.writeStream(getContext(), inputStream, new File(imagePath));
            } else {
                LOG.warn("Save '{}' failed: {}({})", new Object[]{imgUrl, res.message(), res.code()});
                return false;
            }
        } catch (Exception e) {
            LOG.error("", e);
            return false;
        } finally {
            // The response is always closed, even when writing the stream fails.
            if (res != null) {
                res.close();
            }
        }
    }
}
