/*
 * Shows the download list and keeps its rows in step with progress events. initData loads every
 * stored download record into the adapter and re-posts records still in state "down" on the event
 * bus, except in night mode. It then subscribes to DownloadProgress events for the activity's
 * lifetime and updates the matching row. Pull-to-refresh re-reads the records; load-more does
 * nothing, and the screen has no presenter.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.App;
import com.fenbetec.reader.bean.support.DownloadProgress;
import com.fenbetec.reader.service.DownloadData;
import com.fenbetec.reader.service.LoadAdapter;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DownloadDao;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import unnamed.EventBus;
import android.support.v4.content.ContextCompat;

public class LoadActivity extends BaseActivity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;

    /**
     * Taken from the content layout in initData, not bound from the layout.
     */
    XRecyclerView recyclerView;
    private LoadAdapter adapter;
    /**
     * Starts empty, so the size checks below see zero rows if the first query throws.
     */
    List<DownloadData> list = new ArrayList<>();


    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        title.setText("下載管理");

        rightImg.setVisibility(View.GONE);
        adapter = new LoadAdapter(this);
        recyclerView = xRecyclerContentLayout.getRecyclerView();
        // Zero change duration stops each progress update from animating its row.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnRefreshAndLoadMoreListener(refreshListener);
        recyclerView.verticalLayoutManager(this);

        // On failure the exception is only printed, and the list keeps its earlier value.
        try {
            list = DownloadDao.getInstance(LoadActivity.this).queryAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result leaves the adapter unchanged.
        if (list.size() > 0) {
            adapter.setData(list);
        }

        // resume the downloads that were still running
        for (int i = 0; i < list.size(); i++) {
            // Each record whose state is "down" is re-posted on the bus; in night mode none are
            // posted.
            if (list.get(i).getState().equals("down")) {
                if (!App.getInstance().nightMode) {
                    EventBus.getDefault().post(list.get(i));
                }
            }
        }

        // bindToLifecycle ends the subscription with the activity, and observeOn moves the adapter
        // updates onto the main thread.
        EventBus.getDefault().toObservable(DownloadProgress.class).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadProgress>() {
                    @Override
                    public void call(DownloadProgress event) {
                        updateProgress(event);
                    }

                    void updateProgress(DownloadProgress event) {
                        // Scans every row for the event's bookId. Example: row end 120 with
                        // curchapter 50 gives state "down"; curchapter 120 or more gives
                        // "finished" and lastChapter "yes".
                        for (int i = 0; i < adapter.getDataSource().size(); i++) {


                            if (adapter.getDataSource().get(i).getBookid().equals(event.bookId)) {

                                if (adapter.getDataSource().get(i) != null && event.bookId != null) {
                                    adapter.getDataSource().get(i).setStart(event.curchapter);
                                    adapter.getDataSource().get(i).setProgressState(event.progressstate);
                                    adapter.getDataSource().get(i).setState("down");
                                    if (event.curchapter >= adapter.getDataSource().get(i).getEnd()) {
                                        adapter.getDataSource().get(i).setState("finished");
                                        adapter.getDataSource().get(i).setLastChapter("yes");
                                    }
                                    // Only the changed row is redrawn.
                                    adapter.notifyItemChanged(i);
                                }
                            }

                        }

                    }
                });
    }

    /**
     * Initialized with the activity, before initData registers it.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener refreshListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            try {
                list = DownloadDao.getInstance(LoadActivity.this).queryAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result leaves the current rows in place.
            if (list.size() > 0) {
                adapter.setData(list);
            }
        }

        @Override
        public void onLoadMore(int state) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_load2;
    }

    /**
     * This screen uses no presenter.
     */
    @Override
    public Object createPresenter() {
        return null;
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
