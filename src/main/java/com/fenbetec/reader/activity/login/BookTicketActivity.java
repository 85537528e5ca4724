/*
 * Shows the signed-in user's book tickets in a paged list, with the ticket count above it, a page
 * on how to get tickets and a full-screen rules popup. initData reads the user id and token from
 * the "user" preferences, asks the presenter for page 0 and attaches refreshListener to the list.
 * Refresh requests page 0 again, and load-more requests the page number the list passes in. The
 * presenter's results come back through showTickets, which fills or extends the adapter and tells
 * the list whether another page exists. Clicks reach onClick through the binding class.
 */
package com.fenbetec.reader.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.activity.SimpleWebActivity;
import com.fenbetec.reader.adapter.BookTicketAdapter;
import com.fenbetec.reader.bean.login.BookTicketBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.BookTicketPresenter;
import unnamed.ConfigUrls;
import unnamed.LoadMoreView;

public class BookTicketActivity extends BaseActivity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.ticket_num)
    TextView ticketNum;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerView xRecyclerView;

    /**
     * Created in initData. showTickets uses it without a null check, so it relies on initData
     * having run first.
     */
    private BookTicketAdapter adapter;

    private String user_id;
    private String token;

    @Override
    public Object createPresenter() {
        return createBookTicketPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing id reads as "0" and a missing token as an empty string. Both are kept in
        // fields and reused for every later page request.
        user_id = getSharedPreferences("user", Context.MODE_PRIVATE).getString("uuid", "0");
        token = getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");

        ((BookTicketPresenter) getPresenter()).loadBookTicket(user_id, token, 0);

        title.setText(R.string.My_book_ticket);

        adapter = new BookTicketAdapter(this);
        // refreshListener is a field, so its initialiser ran during construction and it is already
        // set here.
        xRecyclerView.setOnRefreshAndLoadMoreListener(refreshListener);

        xRecyclerView.onRefresh();
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(this));

        xRecyclerView.setAdapter(adapter);
    }

    public void hideLoading() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookticket;
    }

    public BookTicketPresenter createBookTicketPresenter() {
        return new BookTicketPresenter();
    }

    /**
     * Both callbacks reuse the user_id and token read in initData. Refresh always goes back to
     * page 0, so showTickets replaces the list instead of appending to it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener refreshListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((BookTicketPresenter) getPresenter()).loadBookTicket(user_id, token, 0);
        }

        @Override
        public void onLoadMore(int page) {
            ((BookTicketPresenter) getPresenter()).loadBookTicket(user_id, token, page);
        }
    };

    /**
     * Pages above 1 go to adapter.l, while pages 0 and 1 replace the whole list through setData. A
     * page with fewer than 20 items passes the same number twice, otherwise the next page number.
     * For example, page 2 with 7 items gives setPage(2, 2), and page 2 with 20 items gives setPage(2, 3).
     */
    public void showTickets(BookTicketBean bean, int page) {
        if (page > 1) {
            adapter.addData(bean.getData());
        } else {
            adapter.setData(bean.getData());
        }

        if (bean.getData().size() < 20) {
            xRecyclerView.setPage(page, page);
        } else {
            xRecyclerView.setPage(page, page + 1);
        }
        // An empty count string is shown as "0" rather than as a blank label.
        if(bean.getNum().equals("")){
            ticketNum.setText("0");
        }else{
            ticketNum.setText(bean.getNum());
        }
    }

    @OnClick({R.id.back, R.id.ticket_get, R.id.ticket_regular})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ticket_get:
                Intent intent = new Intent(this, SimpleWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.Method_of_obtaining_book_ticket));
                bundle.putString("url", ConfigUrls.ABOUT_TICKET_URL);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ticket_regular:
                View view2 = View.inflate(this, R.layout.ticket_regular, null);
                // This back view belongs to the inflated rules layout and shadows the activity's
                // own back field. It only closes the popup.
                final LinearLayout back = (LinearLayout) view2.findViewById(R.id.back);
                // The popup fills the screen, and the last argument makes it focusable so it takes
                // key input while it is shown.
                final PopupWindow popupWindow = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A colour of 0 gives a transparent background, so only the inflated layout is
                // visible.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // ticketNum only supplies a window to attach to. Gravity.CENTER with zero offsets
                // centres the popup on the screen.
                popupWindow.showAtLocation(ticketNum, Gravity.CENTER, 0, 0);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
        }
    }
}
