/*
 * Declares one Retrofit GET that sends a book id and a source id as path segments and returns an
 * IsexistBean observable.
 */
package unnamed;

import rx.Observable;
import com.fenbetec.reader.bean.login.IsexistBean;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * API Service interface for source-related endpoints.
 */
public interface SourceApiService {

    @GET("book/set_source_num/{BOOK_MAIN_ID}/{SOURCE_ID}")
    Observable<IsexistBean> setSourceNum(@Path("BOOK_MAIN_ID") String bookId, @Path("SOURCE_ID") String sourceId);
}
