/*
 * Retrofit interface for book comments. Two form-encoded POST calls create comments and replies,
 * and one GET records a like, each returning an RxJava Observable of the parsed response.
 * ApiProvider.getCommentApi supplies the implementation, which resolves these relative paths
 * against its baseUrl.
 */
package unnamed;

import rx.Observable;
import com.fenbetec.reader.bean.booklist.BookDiscussBean;
import com.fenbetec.reader.bean.login.IsexistBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CommentApi {
    @POST("book/create_comment")
    @FormUrlEncoded
    Observable<BookDiscussBean> createComment(@Field("uuid") String uuid,
                                               @Field("token") String token,
                                               @Field("book_main_id") String book_main_id,
                                               @Field("star") String star,@Field("title") String title,
                                               @Field("content") String content);


    @POST("book/create_comment_follow")
    @FormUrlEncoded
    Observable<BookDiscussBean>  createCommentFollow(@Field("uuid") String uuid,
                                                      @Field("token") String token,
                                                      @Field("at_uuid") String at_uuid,
                                                      @Field("comment_id") String comment_id,
                                                      @Field("content")String content,
                                                      @Field("parent_follow_id")String parent_follow_id);

    /**
     * All three values go into the URL path in the order user, comment, status, and no body is
     * sent.
     */
    @GET("book/comment_like/{USER_ID}/{COMMENT_ID}/{STATUS}")
    Observable<IsexistBean> likeComment(@Path("USER_ID") String userId,@Path("COMMENT_ID") String comment_id,@Path("STATUS") String status);

}
