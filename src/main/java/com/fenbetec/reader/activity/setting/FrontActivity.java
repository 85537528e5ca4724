/*
 * Shows a pageable list of fonts for the user stored under "uuid" in the "user" preferences. The
 * presenter is asked for pages through loadFonts, and loadData is where a fetched page enters the
 * screen: it puts a fixed system-font entry at the top and feeds the XRecyclerView adapter.
 * Pull-to-refresh asks for page 0 again, load-more asks for the page number the view supplies, and
 * each TextEvent posted on the EventBus starts a font search for the same user.
 */
package com.fenbetec.reader.activity.setting;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.read.FrontAdapter;
import com.fenbetec.reader.bean.read.FrontBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import unnamed.EventBus;
import unnamed.FrontPresenter;
import unnamed.BaseActivity;
import unnamed.LoadMoreView;
import android.support.v4.content.ContextCompat;
import unnamed.TextEvent;

public class FrontActivity extends BaseActivity {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    private List<FrontBean.DataBean> fontList;
    private String user_id;
    private FrontAdapter adapter;
    private FrontBean.DataBean defaultFont;
    private XRecyclerView xRecyclerView;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        // user_id falls back to an empty string when no "uuid" is stored, and that empty value is
        // still sent to the presenter.
        user_id = prefs.getString("uuid", "");
        adapter = new FrontAdapter(this);
        adapter.setActivity(this);
        // fontList must exist before any page arrives, because loadData clears it first.
        fontList = new ArrayList<>();
        ((FrontPresenter) getPresenter()).loadFonts(user_id, 0);
        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.onRefresh();
        xRecyclerView.setOnRefreshAndLoadMoreListener(refreshListener);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
        // The text of each TextEvent becomes a search query for the current user; the stream is
        // passed through the base class's bindToLifecycle().
        EventBus.getDefault().toObservable(TextEvent.class).compose(bindToLifecycle())
                .subscribe(new Action1<TextEvent>() {
                    @Override
                    public void call(TextEvent event) {
                        ((FrontPresenter) getPresenter()).searchFonts(user_id, event.getText());
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_front;
    }

    public FrontPresenter buildPresenter() {
        return new FrontPresenter();
    }

    /**
     * onRefresh reloads from page 0, and onLoadMore loads the page number it is given.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener refreshListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((FrontPresenter) getPresenter()).loadFonts(user_id, 0);
        }

        @Override
        public void onLoadMore(int p) {
            ((FrontPresenter) getPresenter()).loadFonts(user_id, p);

        }
    };

    /**
     * Page 0 replaces the adapter contents with the default entry plus the new items. Later pages
     * only append the new items, so the default entry stays once at the top. fontList is rebuilt
     * on every call, but only the page-0 branch hands it to the adapter.
     */
    public void loadData(FrontBean bean, int loadPage) {
        fontList.clear();
        defaultFont = new FrontBean.DataBean();
        defaultFont.setFont_name("系統字型");
        defaultFont.setPreview_img("");
        defaultFont.setSize("0");
        defaultFont.setDown_url("");
        fontList.add(defaultFont);
        fontList.addAll(bean.getData());
        if (loadPage >= 1) {
            adapter.addData(bean.getData());
        } else {
            adapter.setData(fontList);
        }
        // A page with fewer than 20 items is treated as the last one. Page 2 with 7 items sets (2,
        // 2), while page 2 with 20 items sets (2, 3), so load-more can fire again.
        if (bean.getData().size() < 20) {
            //第一个参数表示当前页，第二个参数表示总的页数
            xRecyclerView.setPage(loadPage, loadPage);
        } else {
            xRecyclerView.setPage(loadPage, loadPage + 1);

        }
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
