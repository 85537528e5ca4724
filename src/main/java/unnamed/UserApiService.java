/*
 * Declares the Retrofit endpoints for accounts, profiles, follows, notices, feedback, tickets and
 * sign-in, each returning an RxJava Observable of its bean. Most calls that carry a token put uuid
 * and token in URL path segments. Feedback, profile and password changes send them as form-encoded
 * POST fields, and login and registration post only username and password. Image upload is the
 * only multipart request, and FollowUserPresenter uses the two follow-list methods.
 */
package unnamed;

import okhttp3.MultipartBody;
import rx.Observable;
import com.fenbetec.reader.bean.LevelBean;
import com.fenbetec.reader.bean.SigninRecordBean;
import com.fenbetec.reader.bean.login.BookTicketBean;
import com.fenbetec.reader.bean.login.FeedbackInfoBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.login.MyBookdiscussBean;
import com.fenbetec.reader.bean.login.NoticeCountBean;
import com.fenbetec.reader.bean.login.NoticeListBean;
import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.fenbetec.reader.bean.login.SystemTimeBean;
import com.fenbetec.reader.bean.login.UpImageBean;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.fenbetec.reader.bean.mine.FollowedUserBean;
import com.fenbetec.reader.bean.mine.UserInfoGeneralBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * API Service interface for user-related endpoints.
 */
public interface UserApiService {

    /**
     * TYPE and PAGE are ints formatted into the path after the token.
     */
    @GET("notice/get_notice_list/{UUID}/{TOKEN}/{TYPE}/{PAGE}")
    Observable<NoticeListBean> getNoticeList(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("TYPE") int type, @Path("PAGE") int page);

    /**
     * uuid and token stay in the path, while the image part, built by the caller as a
     * MultipartBody.Part, carries its own name and content headers.
     */
    @Multipart
    @POST("publish/upload_image/{UUID}/{TOKEN}")
    Observable<UpImageBean> uploadImage(@Path("UUID") String userId, @Path("TOKEN") String token, @Part MultipartBody.Part image);

    /**
     * client_os and client_ver are integers and phone_type is text; all seven values go in the
     * form body.
     */
    @FormUrlEncoded
    @POST("user/create_feedback")
    Observable<IsexistBean> createFeedback(@Field("uuid") String userId, @Field("token") String token, @Field("title") String title, @Field("description") String description, @Field("client_os") int clientOs, @Field("phone_type") String phoneType, @Field("client_ver") int clientVer);

    /**
     * All thirteen fields are declared on each call, and Retrofit omits any field whose value is
     * null.
     */
    @FormUrlEncoded
    @POST("user/update_user_info")
    Observable<UserInfoBean> updateUserInfo(@Field("uuid") String userId, @Field("token") String token, @Field("username") String username, @Field("avatar") String avatar, @Field("sex") String sex, @Field("nickname") String nickname, @Field("birth") String birth, @Field("address") String address, @Field("phone") String phone, @Field("intro") String intro, @Field("client_ver") int clientVer, @Field("client_type") String clientType, @Field("client_os") int clientOs);

    /**
     * TIMESPAN is a caller-supplied string placed in the path.
     */
    @GET("config/getsystime/{TIMESPAN}")
    Observable<SystemTimeBean> getSystemTime(@Path("TIMESPAN") String timeSpan);

    @GET("user/is_user_exist/{USERNAME}")
    Observable<IsexistBean> isUserExist(@Path("USERNAME") String username);

    @GET("article/get_user_info/{UUID}")
    Observable<UserInfoGeneralBean> getUserInfoGeneral(@Path("UUID") String userId);

    /**
     * The token rides in the form body here, along with username and password, rather than in the
     * path.
     */
    @FormUrlEncoded
    @POST("user/modify_password")
    Observable<IsexistBean> modifyPassword(@Field("uuid") String userId, @Field("token") String token, @Field("username") String username, @Field("password") String password);

    @GET("user/get_user_ticket_list/{UUID}/{TOKEN}/{PAGE}")
    Observable<BookTicketBean> getUserTicketList(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("PAGE") int page);

    /**
     * Follow and unfollow both use GET with the target FOLLOW_UUID as the last path segment, and
     * both return IsexistBean.
     */
    @GET("user/add_follow_user/{UUID}/{TOKEN}/{FOLLOW_UUID}")
    Observable<IsexistBean> addFollowUser(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("FOLLOW_UUID") String followUuid);

    @GET("user/delete_follow_user/{UUID}/{TOKEN}/{FOLLOW_UUID}")
    Observable<IsexistBean> deleteFollowUser(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("FOLLOW_UUID") String followUuid);

    /**
     * PAGE is a String here, whereas the other paged methods take an int.
     */
    @GET("user/get_feedback/{UUID}/{TOKEN}/{PAGE}")
    Observable<FeedbackInfoBean> getFeedback(@Path("UUID") String userId, @Path("TOKEN") String token, @Path("PAGE") String page);

    /**
     * get_follow_user and get_followed_user share FollowedUserBean and take no token, only uuid
     * and page.
     */
    @GET("user/get_follow_user/{UUID}/{PAGE}")
    Observable<FollowedUserBean> getFollowUser(@Path("UUID") String userId, @Path("PAGE") int page);

    @GET("user/get_followed_user/{UUID}/{PAGE}")
    Observable<FollowedUserBean> getFollowedUser(@Path("UUID") String userId, @Path("PAGE") int page);

    @GET("book/user_comments/{UUID}/{PAGE}")
    Observable<MyBookdiscussBean> getUserComments(@Path("UUID") String userId, @Path("PAGE") int page);

    @GET("user/system_message/{UUID}/{PAGE}")
    Observable<SystemMsgBean> getSystemMessages(@Path("UUID") String userId, @Path("PAGE") int page);

    @GET("user/get_user_info/{UUID}/{TOKEN}")
    Observable<UserInfoBean> getUserInfo(@Path("UUID") String userId, @Path("TOKEN") String token);

    @GET("user/get_user_rank/{UUID}/{TOKEN}")
    Observable<LevelBean> getUserRank(@Path("UUID") String userId, @Path("TOKEN") String token);

    /**
     * Sign-in sends no body; the uuid and token in the path identify the user.
     */
    @GET("user/signin/{UUID}/{TOKEN}")
    Observable<IsexistBean> signIn(@Path("UUID") String userId, @Path("TOKEN") String token);

    @GET("user/get_signin_record/{UUID}/{TOKEN}")
    Observable<SigninRecordBean> getSigninRecord(@Path("UUID") String userId, @Path("TOKEN") String token);

    @GET("notice/get_notice_count/{UUID}/{TOKEN}")
    Observable<NoticeCountBean> getNoticeCount(@Path("UUID") String userId, @Path("TOKEN") String token);

    /**
     * Login and registration take the same two form fields and both return UserInfoBean.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<UserInfoBean> login(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/register")
    Observable<UserInfoBean> register(@Field("username") String username, @Field("password") String password);
}
