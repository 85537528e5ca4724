/*
 * Declares Retrofit endpoints for books, bookshelf, comments, search, articles, fonts, orders and
 * sources, each returning an RxJava 1 Observable of its response bean. Path-style GETs place user
 * id, token and page number into URL segments, while form POSTs send their fields as url-encoded
 * body parameters. Retrofit builds the implementation from these annotations and resolves each
 * relative path against its base URL.
 */
package unnamed;

import rx.Observable;
import com.fenbetec.reader.bean.ArticleListBean;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.CircleOfBooks.SearchUserBean;
import com.fenbetec.reader.bean.HotWordBean;
import com.fenbetec.reader.bean.KeyWordBean;
import com.fenbetec.reader.bean.bookinfo.BookAllDiscussBean;
import com.fenbetec.reader.bean.bookinfo.BookDetailBean;
import com.fenbetec.reader.bean.booklist.BookAddBean;
import com.fenbetec.reader.bean.booklist.BookListBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.orderBean;
import com.fenbetec.reader.bean.rank.BookCommentBean;
import com.fenbetec.reader.bean.rank.RankTypeListBean;
import com.fenbetec.reader.bean.read.BookMixAToc;
import com.fenbetec.reader.bean.read.FrontBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * API Service interface for book-related endpoints.
 */
public interface BookApiService {

    /**
     * ORDER and PAGE are ints formatted as path text, and the token travels in the URL rather than
     * in a body.
     */
    @GET("bookshelf/get_books_list_order/{ORDER}/{UUID}/{TOKEN}/{GROUP_ID}/{PAGE}")
    Observable<BookListBean> getBookshelfBooks(@Path("ORDER") int order, @Path("UUID") String userId, @Path("TOKEN") String token, @Path("GROUP_ID") String groupId, @Path("PAGE") int page);

    @GET("book/comment_list/{TYPE}/{BOOK_MAIN_ID}/{UUID}/{PAGE}")
    Observable<BookAllDiscussBean> getBookComments(@Path("TYPE") String commentType, @Path("BOOK_MAIN_ID") String bookId, @Path("UUID") String userId, @Path("PAGE") int page);

    @FormUrlEncoded
    @POST("order/create")
    Observable<orderBean> createOrder(@Field("uuid") String userId, @Field("token") String token, @Field("product") String product, @Field("paytype") int type);

    @GET("book/book_info/{BOOK_MAIN_ID}")
    Observable<BookDetailBean> getBookInfo(@Path("BOOK_MAIN_ID") String bookId);

    @FormUrlEncoded
    @POST("book/search_sug")
    Observable<KeyWordBean> searchSuggestions(@Field("word") String word);

    @GET("article/get_hot_followed_user/{UUID}")
    Observable<SearchUserBean> getHotFollowedUsers(@Path("UUID") String userId);

    @GET
    Observable<BookMixAToc> getBookMixAToc(@Url String url);

    /**
     * myuuid and uuid are separate fields: ArticlePresenter fills them with its myUuid and
     * pageUuid arguments, and sort carries values such as comment_num.
     */
    @FormUrlEncoded
    @POST("article/article_list")
    Observable<ArticleListBean> getArticleList(@Field("myuuid") String myUuid, @Field("uuid") String userId, @Field("sort") String sortType, @Field("page") int page);

    /**
     * NUM is an integer count placed in the path together with the user id and token.
     */
    @GET("bookshelf/add_bookshelf_limite/{UUID}/{TOKEN}/{NUM}")
    Observable<BookAddBean> checkBookshelfAddLimit(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("NUM") int num);

    @FormUrlEncoded
    @POST("book/search")
    Observable<RankTypeListBean> searchBooks(@Field("uuid") String userId, @Field("word") String keyword, @Field("page") int page);

    @GET("book/comment_follow_list/{COMMENT_ID}/{uuid}/{PAGE}")
    Observable<BookCommentBean> getCommentFollowList(@Path("COMMENT_ID") String commentId, @Path("uuid") String userId, @Path("PAGE") int page);

    @FormUrlEncoded
    @POST("article/follow_article_list")
    Observable<ArticleListBean> getFollowArticleList(@Field("uuid") String userId, @Field("sort") String sortType, @Field("page") int page);

    @GET("font/list_json/{UUID}/{PAGE}")
    Observable<FrontBean> getFontList(@Path("UUID") String userId, @Path("PAGE") int page);

    /**
     * Posts the purchase data and its signature as two form fields.
     */
    @FormUrlEncoded
    @POST("order/checkGooglePlay")
    Observable<IsexistBean> checkGooglePlayPurchase(@Field("inapp_purchase_data") String data, @Field("inapp_data_signature") String signature);

    @FormUrlEncoded
    @POST("user/search")
    Observable<SearchUserBean> searchUsers(@Field("word") String keyword, @Field("uuid") String userId);

    @FormUrlEncoded
    @POST("book/get_source_list")
    Observable<ChangeHttpWithFailedBean> getSourceList(@Field("book_main_id") String bookId, @Field("chapter_name") String chapterName);

    @GET("font/down_success/{UUID}/{FONT_ID}")
    Observable<IsexistBean> reportFontDownload(@Path("UUID") String userId, @Path("FONT_ID") String fontId);

    /**
     * Takes no arguments, so every call requests the same URL.
     */
    @GET("book/search_hot_words")
    Observable<HotWordBean> getSearchHotWords();
}
