/*
 * Drives how the reader screen loads a book: it picks a source, fetches that source's chapter list
 * and asks the view to load each chapter's text. The source list comes from BookRepository for
 * URLs it recognises and from the read API otherwise. Either way a saved source id that appears in
 * the list is used, and if it is missing the first source is recorded through selectSource.
 * Chapter lists from the API are converted according to the reader's language setting, and both
 * paths set the static ReadActivity.bookToc before calling onChapterListReceived. fetchSourceList
 * saves each source's parse rules in SharedPreferences named by source id, and loadSourceRules
 * reads them back.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.bookinfo.BookShelfBean;
import com.fenbetec.reader.bean.read.BookMixAToc;
import com.fenbetec.reader.bean.read.ReadChapterBean;
import com.fenbetec.reader.bean.read.Recommend;

import java.util.ArrayList;
import java.util.List;

public class ReadPresenter extends BasePresenter<ReadActivity> {

    /**
     * Sends the view an empty chapter list; none of the arguments are used.
     */
    public void loadEmptyChapters(String bookUri, String chapterId, String coverUrl, String bookTitle) {
        ReadChapterBean readBean = new ReadChapterBean();
        List<ReadChapterBean.DataBean> beans = new ArrayList<>();
        readBean.setData(beans);
        getView().onChapterInfoReceived(readBean);
    }

    public void placeholderLoad(String bookUri, String chapterId, String coverUrl, String bookTitle, String sourceId, String sno, String bookId) {
    }

    /**
     * If BookRepository does not treat the uri as a book URL, the sources are fetched from the
     * server by shelf id. Otherwise BookRepository supplies them.
     */
    public void loadRecommendSource(Recommend.RecommendBooks bean, String bookSources) {
        // The shelf id is captured here so that the callback can pass it to selectSource.
        String bookShelfId = bean._id;
        if (!BookRepository.instance.isBookUrl(bean.uri)) {
            fetchSourceList(bean._id, bookSources);
        } else {
            // The callback is a Kotlin Function1, so invoke casts its argument and returns what
            // handleSources returns, which is null.
            BookRepository.instance.loadChangeSources(bean.uri, new Function1() {
                @Override
                public Object invoke(Object o) {
                    ChangeHttpWithFailedBean it = (ChangeHttpWithFailedBean) o;
                    return handleSources(it);
                }

                public Unit handleSources(ChangeHttpWithFailedBean sourcesBean) {
                    getView().dismissTempDialog();
                    // A null result or an empty success list counts as a failure. The loading
                    // indicator is hidden before either branch runs.
                    if (sourcesBean == null || sourcesBean.getData_success().size() == 0) {
                        ToastUtil.showShortText("獲取源列表失敗");
                        getView().onChapterLoadFailed();
                    } else {
                        // An empty saved id goes straight to the first source. A saved id that
                        // matches loads that source's chapters and records nothing; only the
                        // fallback calls selectSource. Example: saved "s2" with sources s1, s2
                        // loads s2's book URL, while saved "s9" selects s1.
                        if (!bookSources.equals("")) {
                            boolean isDefaultSources = false;
                            for (int i = 0; i < sourcesBean.getData_success().size(); i++) {
                                if (bookSources.equals(sourcesBean.getData_success().get(i).getSource().getSource_id())) {
                                    isDefaultSources = true;
                                    loadChapterList(sourcesBean.getData_success().get(i).getBook_url(), bookSources);
                                    break;
                                }
                            }
                            if (!isDefaultSources) {
                                selectSource(sourcesBean.getData_success().get(0).getBook_url(), sourcesBean.getData_success().get(0).getSource().getSource_id(), bookShelfId);
                            }
                        } else {
                            selectSource(sourcesBean.getData_success().get(0).getBook_url(), sourcesBean.getData_success().get(0).getSource().getSource_id(), bookShelfId);
                        }
                    }
                    return null;
                }
            });
        }

    }

    /**
     * Fetches the source list for a shelf id from the read API, stores every source's parse rules
     * and then picks a source the same way loadRecommendSource does. This path stores rules; the
     * BookRepository path in loadRecommendSource does not.
     */
    public void fetchSourceList(String bookShelfId, String bookSources) {
        // onSuccess and onNext both pass the response to handleSourceList. A network error shows a
        // toast and reports failure to the view.
        ApiProvider.getReadApi()
                .getSourceList(bookShelfId, null)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {

                        handleSourceList((ChangeHttpWithFailedBean) result);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSourceList((ChangeHttpWithFailedBean) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        ToastUtil.showShortText("網路錯誤:getSourceList" + e.getLocalizedMessage());
                        getView().onChapterLoadFailed();
                    }

                    public void handleSourceList(ChangeHttpWithFailedBean sourcesBean) {
                        // An empty success list shows a toast and reports failure, and no rules
                        // are stored.
                        if (sourcesBean.getData_success().size() == 0) {
                            ToastUtil.showShortText("獲取源列表失敗");
                            getView().onChapterLoadFailed();
                        } else {
                            for (int i = 0; i < sourcesBean.getData_success().size(); i++) {
                                // Each source's rules go into a SharedPreferences file named by
                                // its source id, so loadSourceRules can find them from the id
                                // alone. Each key is written with its own apply, and a later fetch
                                // overwrites the same keys.
                                SharedPreferences sharedPreferences = getView().getSharedPreferences(sourcesBean.getData_success().get(i).getSource().getSource_id(), Context.MODE_PRIVATE);
                                sharedPreferences.edit().putString("encoding", sourcesBean.getData_success().get(i).getSource().getEncoding()).apply();
                                sharedPreferences.edit().putString("reg_content", sourcesBean.getData_success().get(i).getSource().getReg_content()).apply();
                                sharedPreferences.edit().putString("reg_title", sourcesBean.getData_success().get(i).getSource().getReg_title()).apply();
                                sharedPreferences.edit().putString("replace_content", sourcesBean.getData_success().get(i).getSource().getReplace_content()).apply();
                                sharedPreferences.edit().putString("replace_title", sourcesBean.getData_success().get(i).getSource().getReplace_title()).apply();
                                sharedPreferences.edit().putString("sourceName", sourcesBean.getData_success().get(i).getSource().getName()).apply();
                                sharedPreferences.edit().putString("site_url", sourcesBean.getData_success().get(i).getSource().getSite_url()).apply();
                            }

                            // Same choice as in loadRecommendSource: a matching saved source is
                            // loaded directly, and otherwise the first source is selected and
                            // recorded.
                            if (!bookSources.equals("")) {
                                boolean isDefaultSources = false;
                                for (int i = 0; i < sourcesBean.getData_success().size(); i++) {
                                    if (bookSources.equals(sourcesBean.getData_success().get(i).getSource().getSource_id())) {
                                        isDefaultSources = true;
                                        loadChapterList(sourcesBean.getData_success().get(i).getBook_url(), bookSources);
                                        break;
                                    }
                                }
                                if (!isDefaultSources) {
                                    selectSource(sourcesBean.getData_success().get(0).getBook_url(), sourcesBean.getData_success().get(0).getSource().getSource_id(), bookShelfId);
                                }
                            } else {
                                selectSource(sourcesBean.getData_success().get(0).getBook_url(), sourcesBean.getData_success().get(0).getSource().getSource_id(), bookShelfId);
                            }

                        }
                    }
                });
    }

    /**
     * Records the chosen source's book URL and id against the shelf entry, then loads its chapter
     * list.
     */
    public void selectSource(String bookUrl, String bookSources, String bookShelfId) {
        BookRepository.instance.updateBookSourceId(bookShelfId, bookUrl, bookSources);
        loadChapterList(bookUrl, bookSources);
    }

    /**
     * Book URLs that BookRepository recognises are loaded through it, and all others go to the
     * chapter API. The return keeps the two paths apart.
     */
    public void loadChapterList(String bookUrl, String bookSources) {
        // For a URL that isBookUrl accepts, the method returns once the callback is registered, so
        // the API request below never starts.
        if (BookRepository.instance.isBookUrl(bookUrl)) {
            BookRepository.instance.loadChapterList(bookUrl, new Function1() {
                @Override
                public Object invoke(Object o) {
                    BookMixAToc it = (BookMixAToc)o;
                    return handleToc(it);
                }

                public Unit handleToc(BookMixAToc it) {

                    // A null table of contents, or a chapter count below 1, is treated as a
                    // failure.
                    if (it == null || 1 > it.getChapter_num()) {
                        ToastUtil.showShortText("網路錯誤:getAllChapter");
                        getView().onChapterLoadFailed();
                    } else {
                        // On this path the chapter list is shown as received, without language
                        // conversion. bookToc is set before the list reaches the view.
                        ReadActivity.bookToc = StringUtil.convertObject(it, BookMixAToc.class);
                        getView().onChapterListReceived(it.getChapters(), bookSources, bookUrl);
                    }
                    return null;
                }
            });
            return;
        }
        // onSuccess and onNext both hand the response to handleChapters.
        ApiProvider.getReadApi()
                .getBookMixAToc(bookUrl)
                .compose(XApi.io())
                .compose(XApi.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        handleChapters((BookMixAToc) result);

                    }

                    @Override
                    public void onNext(Object o) {
                        handleChapters((BookMixAToc) o);
                    }

                    @Override
                    protected void onError(NetError e) {
                        ToastUtil.showShortText("網路錯誤:getAllChapter" + e.getLocalizedMessage());
                        getView().onChapterLoadFailed();
                    }

                    // For "traditional" the whole chapter list is turned into JSON so that
                    // StringUtil.processText can rewrite all its text in one pass, and is then
                    // parsed back. For any language value other than "traditional" or "simple",
                    // neither bookToc nor the view is updated.
                    public void handleChapters(BookMixAToc toc) {
                        BookMixAToc recacheBean;
                        // Example: with language "traditional" the list is serialised and every
                        // string in the JSON passes through StringUtil.processText. bookToc and
                        // the view then receive the parsed copy, not the original toc.
                        switch (ReadPreferences.getInstance().getLanguage()) {
                            case "traditional":
                                Gson gson = new Gson();
                                recacheBean = gson.fromJson(StringUtil.processText(gson.toJson(toc)), BookMixAToc.class);
                                ReadActivity.bookToc = StringUtil.convertObject(recacheBean, BookMixAToc.class);
                                getView().onChapterListReceived(recacheBean.getChapters(), bookSources, bookUrl);
                                break;
                            case "simple":
                                ReadActivity.bookToc = StringUtil.convertObject(toc, BookMixAToc.class);
                                getView().onChapterListReceived(toc.getChapters(), bookSources, bookUrl);
                                break;
                            default:
                                break;
                        }

                    }
                });

    }

    /**
     * Always reports is_exsit 0 to the view, whatever the arguments.
     */
    public void markNotInShelf(String bookUrl, String sourceId, String bookShelfId) {
        BookShelfBean statusBean = new BookShelfBean();
        statusBean.setIs_exsit(0);
        getView().applyShelfStatus(statusBean);
    }

    /**
     * Only reading and chapterNumber reach the view's downloadChapters; token, uuid and bookUrl
     * are not used.
     */
    public void applyReadState(String token, String uuid, String bookUrl, boolean reading, int chapterNumber) {
        getView().downloadChapters(reading, chapterNumber);
    }

    /**
     * Reads the parse rules that fetchSourceList stored under the source id; a missing key comes
     * back as an empty string. An empty chapter list makes no calls to the view.
     */
    public void loadSourceRules(List<TxtChapter> chapterList, String bookSources, String bookUrl) {
        String encoding = "";
        String regTitle = "";
        String replaceTitle = "";
        String replaceContent = "";
        String regContent = "";
        String siteurl = "";
        SharedPreferences sharedPreferences = getView().getSharedPreferences(bookSources, Context.MODE_PRIVATE);
        // These keys match those written in fetchSourceList; sourceName is stored there but not
        // read here.
        encoding = sharedPreferences.getString("encoding", "");
        regContent = sharedPreferences.getString("reg_content", "");
        regTitle = sharedPreferences.getString("reg_title", "");
        replaceContent = sharedPreferences.getString("replace_content", "");
        replaceTitle = sharedPreferences.getString("replace_title", "");
        siteurl = sharedPreferences.getString("site_url", "");

        // loadChapterContent is called once per chapter, and only the first chapter gets true as its first
        // argument.
        for (int i = 0; i < chapterList.size(); i++) {
            getView().loadChapterContent(i == 0, chapterList.get(i), bookUrl, encoding, regContent,regTitle, replaceContent, replaceTitle, bookSources);
        }

    }

    public void noopSelect(String value) {

    }
}
