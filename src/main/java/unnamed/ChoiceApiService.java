/*
 * Declares three Retrofit GETs: categories with cover images for a sex value, a paged ticket book
 * list sorted by SORT, and a banner list that takes no parameters. Each returns an RxJava
 * Observable of its bean.
 */
package unnamed;

import rx.Observable;
import com.fenbetec.reader.bean.choice.BannersBean;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.fenbetec.reader.bean.classify.SexTypeBean;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * API Service interface for choice/banner/ticket endpoints.
 */
public interface ChoiceApiService {

    @GET("category/list_json_with_cover/{SEX}")
    Observable<SexTypeBean> getSexCategories(@Path("SEX") String sex);

    @GET("book/get_ticket_list/{UUID}/{SORT}/{SEX}/{PAGE}")
    Observable<TicketListBookBean> getTicketListBooks(@Path("UUID") String userId, @Path("SORT") String sortType, @Path("SEX") String sex, @Path("PAGE") int page);

    @GET("banner/banner_list")
    Observable<BannersBean> getBanners();
}
