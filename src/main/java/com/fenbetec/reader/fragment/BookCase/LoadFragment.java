/*
 * Lists locally stored books from BookCollectionStore in BooCaseTestListAdapter. initData wires
 * the recycler and listener, fills the list once, and then listens for LocalBooksChangedEvent for
 * the fragment's lifetime, re-reading the store on each event. Refresh, load-more and the event
 * all go through the same init, so the screen has no paging.
 */
package com.fenbetec.reader.fragment.BookCase;

import unnamed.AppLogger;
import android.os.Bundle;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.BooCaseTestListAdapter;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.util.List;

import unnamed.LocalBooksChangedEvent;
import unnamed.BookCollectionStore;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import unnamed.EventBus;

/**
 * Shows books from BookCollectionStore without a presenter; newP returns null.
 */
public class LoadFragment extends XFragment {

    /**
     * Taken from the content layout in initData and null before that runs.
     */
    XRecyclerView recyclerView;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;
    private BooCaseTestListAdapter adapter;
    /**
     * The list last read from the store; each init replaces it, and it may be null.
     */
    List<Recommend.RecommendBooks> list;

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle bundle) {
        adapter = new BooCaseTestListAdapter(getActivity());

        recyclerView = mXRecyclerContentLayout.getRecyclerView();

        recyclerView.setAdapter(adapter);

        recyclerView.verticalLayoutManager(getActivity());

        recyclerView.setOnRefreshAndLoadMoreListener(listener);

        // Filled once here and again on every LocalBooksChangedEvent.
        init();
        // Events are moved to the main thread because init changes the adapter and the refresh
        // state, which belong to views.
        EventBus.getDefault().toObservable(LocalBooksChangedEvent.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LocalBooksChangedEvent>() {
            @Override
            public void call(LocalBooksChangedEvent event) {
                init();
            }
        });
    }

    /**
     * Reads the whole list each time, so refresh and load-more both show the same full set. A null
     * list (a cleared collection) empties the rows.
     */
    private void init() {
        // Ends any pull-to-refresh first; the read below happens in the same call, so no separate
        // completion step is needed.
        mXRecyclerContentLayout.refreshState(false);
        list = BookCollectionStore.getInstance().getBooks();

        adapter.setData(list);
        if (list != null) {
            // Logs each book's _id under the tag LoadFragment; skipped when the store returns
            // null.
            for (int i = 0; list.size() > i; i++) {
                AppLogger.logDebugWithTag("LoadFragment", list.get(i)._id);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load;
    }

    XRecyclerView.OnRefreshAndLoadMoreListener listener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            init();
        }

        @Override
        public void onLoadMore(int i) {
            init();
        }
    };
}
