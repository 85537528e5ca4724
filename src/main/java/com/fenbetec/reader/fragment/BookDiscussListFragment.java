/*
 * Shows a paged list of a book's discussion comments. initData reads the user id from the "user"
 * preferences and the type and book id from the arguments set by newInstance, wires up the
 * recycler view and asks the presenter for the first page. showComments takes a loaded page,
 * replaces or appends the adapter data, and tells the view whether another page may follow.
 * Pull-to-refresh reloads page 0, load-more requests the page the view passes, and a LogoutEvent
 * re-reads the user id and reloads.
 */
package com.fenbetec.reader.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.detail.BookDicussListAdapter;
import com.fenbetec.reader.bean.bookinfo.BookAllDiscussBean;
import com.v3reader.book.R;

import unnamed.BookDiscussListPresenter;
import unnamed.EventBus;
import unnamed.LoadMoreView;
import unnamed.LogoutEvent;
import rx.functions.Action1;

public class BookDiscussListFragment extends XFragment<BookDiscussListPresenter> {
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;

    private BookDicussListAdapter adapter;
    private String type;
    private String book_id;
    private XRecyclerView xRecyclerView;
    /**
     * Stays 0 in this class. The initial load and the logout reload both use it, while load-more
     * uses the page number the view supplies.
     */
    private int page = 0;
    private String user_id;
    public BookDiscussListFragment() {
    }
    @Override
    public BookDiscussListPresenter newP() {
        return new BookDiscussListPresenter();
    }
    /**
     * Stores type and book_id as fragment arguments, which initData reads back when setting up.
     */
    public static BookDiscussListFragment newInstance(String type,String book_id){
        BookDiscussListFragment fragment=new BookDiscussListFragment();
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        bundle.putString("book_id",book_id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // When no user is saved, an empty uuid is passed to the presenter unchanged.
        SharedPreferences preferences=getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
        user_id=preferences.getString("uuid","");
        type=getArguments().getString("type");
        book_id=getArguments().getString("book_id");
            xRecyclerView = xRecyclerContentLayout.getRecyclerView();
            xRecyclerView.onRefresh();
            adapter=new BookDicussListAdapter(getActivity());
            xRecyclerView.setAdapter(adapter);
            xRecyclerView.verticalLayoutManager(getActivity());
            xRecyclerView.setOnRefreshAndLoadMoreListener(scrollListener);
            xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
            getP().loadBookDiscuss(type, book_id, user_id, page);
       // On every LogoutEvent user_id is read again from the saved preferences and the list
       // reloads.
       EventBus.getDefault().toObservable(LogoutEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
           @Override
           public void call(Object o) {
               onRefreshEvent((LogoutEvent) o);
           }
           public void onRefreshEvent(LogoutEvent loginStatusEvent) {
               user_id = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE).getString("uuid", "");
               getP().loadBookDiscuss(type, book_id, user_id, page);
           }
       });


    }

    public void showComments(BookAllDiscussBean mBooKDiscussBean,int pageIndex){
        // Page 0 replaces the adapter data, and any page of 1 or more appends to it.
        if (pageIndex >=1) {
            adapter.addData(mBooKDiscussBean.getComments());
        } else {
            adapter.setData(mBooKDiscussBean.getComments());
        }
        // A page of 20 or more comments is treated as full. For pageIndex 2 with 20 items the view
        // is given 3 as the total, which allows another load-more. With 15 items the total stays
        // at 2 and load-more stops.
        int total=20;
        if(mBooKDiscussBean.getComments().size() >= total){
            this.xRecyclerView.setPage(pageIndex, pageIndex + 1);
        }else{
            this.xRecyclerView.setPage(pageIndex,pageIndex);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_discuss_list;
    }
    XRecyclerView.OnRefreshAndLoadMoreListener scrollListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {

        @Override
        public void onRefresh() {

            // Refresh always requests page 0 and ignores the page field.
            getP().loadBookDiscuss(type, book_id, user_id, 0);
        }

        @Override
        public void onLoadMore(int page) {
            getP().loadBookDiscuss(type, book_id, user_id, page);
        }
    };
}
