/*
 * Asks the read API to raise the bookshelf add limit, using the uuid and token stored in the
 * "user" SharedPreferences and a "needNum" count from the launching intent. The request runs on an
 * IO thread and its result is observed on the main thread. Whether the response arrives through
 * onSuccess or onNext, its message is toasted and the activity closes. On a network error the
 * activity closes without a message, so the screen stays open for just one request.
 */
package com.fenbetec.reader.activity.Mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.bean.booklist.BookAddBean;
import com.v3reader.book.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.ApiResult;
import unnamed.ApiSubscriber;
import unnamed.ToastUtil;

public class AddTicketLimiteActivity extends AppCompatActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_ticket_limite);
    SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
    String uuid = preferences.getString("uuid", "");
    String token = preferences.getString("token", "");
    // Falls back to 1 when the caller sends no "needNum" extra.
    int needNum = getIntent().getIntExtra("needNum",1);
    requestAddTicket(uuid,token,needNum);

  }

  public void requestAddTicket( String uuid, String token, int ticketNum){
    // Both result callbacks cast the response to BookAddBean, so any other result type from this
    // endpoint throws ClassCastException.
    ApiProvider.getReadApi().checkBookshelfAddLimit(uuid,token, ticketNum)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ApiSubscriber() {
                                          @Override
                                          public void onSuccess(ApiResult apiResult) {
                                            onBookAdded((BookAddBean) apiResult);
                                          }

                                          @Override
                                          public void onNext(Object data) {
                                            onBookAdded((BookAddBean)data);
                                          }

                                          @Override
                                          protected void onError(NetError error) {
                                            // Closes silently, so the user sees no toast when the
                                            // request fails.
                                            AddTicketLimiteActivity.this.finish();
                                          }

                                          // The onSuccess and onNext paths both end here, so a
                                          // result is toasted and the activity finished by either
                                          // route.
                                          public void onBookAdded(BookAddBean data) {
                                            ToastUtil.showShortText(data.getMsg());
                                            AddTicketLimiteActivity.this.finish();

                                          }
                                        });

  }
}
