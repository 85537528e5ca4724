/*
 * Declares one Retrofit form POST that lists books in a category, filtered by sex, sort and finish
 * type, paged by page, and returning a TicketListBookBean observable.
 */
package unnamed;

import rx.Observable;
import com.fenbetec.reader.bean.choice.TicketListBookBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * API Service interface for book category listing.
 */
public interface CategoryApiService {

    @FormUrlEncoded
    @POST("book/category_list")
    Observable<TicketListBookBean> getCategoryBooks(@Field("uuid") String userId, @Field("sex") String sex, @Field("category") String category, @Field("sort") String sortType, @Field("finish_type") String finishStatus, @Field("page") int page);
}
