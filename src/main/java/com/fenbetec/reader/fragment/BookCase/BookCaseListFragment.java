/*
 * Shows the user's bookshelf as a paged list; BookCaseListPresenter fetches pages and hands each
 * one back to showBookshelves. initData must run first: it builds the adapter and recycler, reads
 * the saved sort order, loads page 0 and subscribes to four bus events, each subscription tied to
 * the fragment's lifecycle through bindToLifecycle. Those events set or clear a book's top flag,
 * delete books, select or clear every row, and force a reload, and each reload reuses order and
 * pageIndex. Pull-to-refresh reloads page 0 and, at most once a minute, asks BookRepository to
 * check the shelf for updates.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.BookCaseListAdapter;
import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.List;

import unnamed.FlagEvent;
import unnamed.KeywordEvent;
import unnamed.RefreshEvent;
import unnamed.BookEntry;
import unnamed.BookCaseListPresenter;
import unnamed.BookRepository;
import unnamed.SharedPrefsHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rx.functions.Action1;
import unnamed.EventBus;

public class BookCaseListFragment extends XFragment {

    private BookCaseListAdapter adapter;

    @BindView(R.id.bookcase_Xrecy)
    XRecyclerContentLayout bookcaseXrecy;
    @BindView(R.id.frame_normal)
    FrameLayout mFrameLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;

    /**
     * Never reassigned here, so the first load and every event-driven reload request page 0.
     */
    private int pageIndex = 0;

    private String user_id;
    private String token;
    /**
     * Static, so every instance shares one sort order. initData reloads it from the "BookShelfOrder"
     * preference, defaulting to 0.
     */
    public static int order = 0;

    private XRecyclerView xRecyclerView;

    // 定时刷新更新
    private long nextRefreshTime = 0;

    @Override
    public Object newP() {
        return newPresenter();
    }

    private void init() {
        // Registers mLoadingView with the shared BookRepository; the callback does nothing and
        // returns null.
        BookRepository.instance.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {
        // init reads mLoadingView, so the views must already be bound when initData runs.
        init();

        adapter = new BookCaseListAdapter(getActivity());

        xRecyclerView = bookcaseXrecy.getRecyclerView();

        xRecyclerView.verticalLayoutManager(getActivity());

        xRecyclerView.setOnRefreshAndLoadMoreListener(listener);

        xRecyclerView.setAdapter(adapter);

        // Read before the first load so page 0 arrives in the saved order; because the field is
        // static, this write changes the order seen by every instance.
        order = SharedPrefsHelper.getInstance().getInt("BookShelfOrder", 0);

        ((BookCaseListPresenter) getP()).loadBookshelves(order, user_id, token, pageIndex);

        EventBus.getDefault().toObservable(unnamed.BookEntry.class).compose(bindToLifecycle()).subscribe(new Action1<BookEntry>() {
            @Override
            public void call(BookEntry bookEntry) {
                // isTop true sends flag 1 and false sends 0; the reload below is requested
                // straight after, without waiting here for the update's result.
                if (bookEntry.isTop()) {
                    ((BookCaseListPresenter) getP()).updateBookshelf(user_id, token, bookEntry.bookId, 1);
                } else {
                    ((BookCaseListPresenter) getP()).updateBookshelf(user_id, token, bookEntry.bookId, 0);

                }
                ((BookCaseListPresenter) getP()).loadBookshelves(order, user_id, token, pageIndex);
            }
        });

        EventBus.getDefault().toObservable(KeywordEvent.class).compose(bindToLifecycle()).subscribe(new Action1<KeywordEvent>() {
            @Override
            public void call(KeywordEvent keywordEvent) {
                // An empty keyword list means delete whatever rows are checked in the adapter; a
                // non-empty list is deleted as given. For example, an event with 0 keywords while
                // two rows are checked deletes those two ids.
                if (1 > keywordEvent.keywords.size()) {
                    ((BookCaseListPresenter) getP()).deleteBookshelves(getSelectedBookIds());
                } else {
                    ((BookCaseListPresenter) getP()).deleteBookshelves(keywordEvent.keywords);
                }
            }
        });
        EventBus.getDefault().toObservable(FlagEvent.class).compose(bindToLifecycle()).subscribe(new Action1<FlagEvent>() {
            @Override
            public void call(FlagEvent flagEvent) {
                // true checks every row; false clears the selection through cancel.
                if (flagEvent.isEnabled()) {
                    adapter.selectAll();
                } else {
                    adapter.cancel();
                }
            }
        });
        EventBus.getDefault().toObservable(RefreshEvent.class).compose(bindToLifecycle()).subscribe(new Action1<RefreshEvent>() {
            @Override
            public void call(RefreshEvent refreshEvent) {
                ((BookCaseListPresenter) getP()).loadBookshelves(order, user_id, token, pageIndex);
            }
        });

    }

    /**
     * Needs initData to have run first, since the adapter is created there.
     */
    public void setShowCheckBox(boolean isShowCheck) {
        adapter.setShowCheckBox(isShowCheck);
    }

    public List<String> getSelectedBookIds() {
        return adapter.getSelectedIds();
    }

    public void showBookshelves(List<Bookshelf> bookshelfList, int page) {
        // An empty result on page 0 clears the adapter; on a later page earlier pages are kept.
        if (bookshelfList.isEmpty() && page == 0) {
            adapter.clearData();
            bookcaseXrecy.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
            // Repeats the loading-view calls above and also calls refreshState(false), so a
            // running pull-to-refresh ends even when the shelf is empty.
            showEmptyState();
        } else {
            mLoadingView.setVisibility(View.GONE);
            bookcaseXrecy.setVisibility(View.VISIBLE);
            if (page == 0) {
                adapter.setData(bookshelfList);
            } else {
                adapter.addData(bookshelfList);
            }
            // An empty later page still lands here: addData appends nothing and the earlier pages
            // stay on screen.
            adapter.notifyDataSetChanged();

            // A page shorter than 20 rows is taken as the last one: setPage(page, page) leaves no
            // further page, while a full page sets the total to page + 1 so load-more can ask for
            // the next. For example, 20 rows on page 0 give setPage(0, 1) and 7 rows on page 2
            // give setPage(2, 2).
            if (bookshelfList.size() < 20) {
                xRecyclerView.setPage(page, page);
            } else {
                xRecyclerView.setPage(page, page + 1);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_case_list;
    }

    public BookCaseListPresenter newPresenter() {
        return new BookCaseListPresenter();
    }

    /**
     * Refresh always asks for page 0 and ignores pageIndex; load-more passes the index from
     * XRecyclerView straight to the presenter without adding to it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((BookCaseListPresenter) getP()).loadBookshelves(order, user_id, token, 0);
            long currentTimeMillis = System.currentTimeMillis();
            // nextRefreshTime starts at 0, so the first refresh always checks. A refresh at time t
            // then blocks further checks until t + 60000 ms, while the page-0 reload above still
            // runs on every refresh.
            if (currentTimeMillis > nextRefreshTime) {
                // 一分钟内不重复检查更新
                nextRefreshTime = currentTimeMillis + 60 * 1000;
                // 开始更新书架信息
                BookRepository.instance.checkBookshelfUpdates();
            }
        }

        @Override
        public void onLoadMore(int index) {
            ((BookCaseListPresenter) getP()).loadBookshelves(order, user_id, token, index);
        }
    };

    /**
     * Also called from showBookshelves; stops the refresh indicator so it does not stay up over an
     * empty shelf.
     */
    public void showEmptyState() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_EMPTY);
        bookcaseXrecy.refreshState(false);
    }
}
