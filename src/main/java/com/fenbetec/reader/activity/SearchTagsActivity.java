/*
 * Shows a paged list of books returned by a tag or writer search. initData reads the launch extras
 * and asks SearchTagsPresenter for page 0 of the word. Later pages come from the recycler view's
 * load-more callback, and pull-to-refresh starts again at page 0. Every result comes back through
 * onTagsLoaded, which appends it to the adapter. Refresh and a writer switch in onNewIntent set
 * loadingMore so that the next result replaces the list, and currentQuery holds the term the
 * paging callbacks must repeat.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.rank.DetailTagListAdapter;
import com.fenbetec.reader.bean.rank.TagsListBean;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.LoadMoreView;
import android.support.v4.content.ContextCompat;
import unnamed.SearchTagsPresenter;
import unnamed.ToastUtil;

public class SearchTagsActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    private XRecyclerView xRecyclerView;
    private DetailTagListAdapter adapter;
    private String token;
    private String searchWord;
    private String user_id, ext;
    private String initialWriter, newWriter;
    private String currentQuery;
    private int page = 0;
    /**
     * Despite its name, true means the next non-empty result must clear the adapter first. It is
     * set by refresh and by onNewIntent, and onTagsLoaded resets it.
     */
    private Boolean loadingMore = false;
    XRecyclerView.OnRefreshAndLoadMoreListener pageListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Raising the flag makes onTagsLoaded drop the old rows before adding page 0, so a
            // refresh doesn't duplicate them.
            SearchTagsActivity.this.loadingMore = true;
            ((SearchTagsPresenter) getPresenter()).loadTagsPage(user_id, currentQuery, 0, ext);
        }

        // The library's page number goes straight to the presenter, and the flag is left alone, so
        // these results are appended.
        @Override
        public void onLoadMore(int page) {
            ((SearchTagsPresenter) getPresenter()).loadTagsPage(user_id, currentQuery, page, ext);
        }
    };

    public Object newPresenter() {
        return createPresenter();
    }

    /**
     * Only "word" and, when it is non-null, "ext" are packed here. No "writer" extra is set, so
     * initData reads initialWriter as an empty string for launches through this method.
     */
    public static void start(Context context, String word, String ext) {
        Intent intent = new Intent(context, SearchTagsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        if (ext != null)
            bundle.putString("ext", ext);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A relaunch that carries a non-empty writer, different from the one this screen opened with,
     * switches the search to that writer. The page field is never reassigned, so this requests
     * page 0, and the raised flag makes the result replace the current list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newWriter = intent.getExtras().getString("writer", "");
        if (!newWriter.equals("") && !initialWriter.equals(newWriter)) {
            loadingMore = true;
            ((SearchTagsPresenter) getPresenter()).loadTagsPage(user_id, newWriter, page, ext);
            currentQuery = newWriter;
            title.setText(newWriter);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(SearchTagsActivity.this, ContextCompat.getColor(SearchTagsActivity.this, R.color.white));
        initialWriter = getIntent().getExtras().getString("writer", "");
        searchWord = getIntent().getExtras().getString("word", "");
        ext = getIntent().getExtras().getString("ext", null);
        // An empty word sends no request and leaves currentQuery unset.
        if (!searchWord.equals("")) {
            ((SearchTagsPresenter) getPresenter()).loadTagsPage(user_id, searchWord, page, ext);
            currentQuery = searchWord;
        }
        showDialog();
        adapter = new DetailTagListAdapter(this, user_id, token);
        rightTxt.setVisibility(View.GONE);
        title.setText(searchWord);
        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.onRefresh();
        xRecyclerView.setOnRefreshAndLoadMoreListener(pageListener);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.loadMoreFooterView(new LoadMoreView(context));
    }

    public void onTagsLoaded(TagsListBean bean, int page) {
        dismissLoading();
        // A null bean or an empty book list falls to the else branch, which shows a "search
        // finished, no files yet" toast and stops paging.
        if (bean != null && 1 <= bean.books.size()) {
            if (loadingMore) {
                loadingMore = false;
                adapter.clearData();
            }
            adapter.addData(bean.books);
            // A page shorter than 10 books is treated as the last one, so current and total page
            // are passed as equal. A full page sets the total one higher. For example, page 2 with
            // 10 books gives setPage(2, 3), and with 7 books gives setPage(2, 2).
            if (bean.books.size() < 10) {
                xRecyclerView.setPage(page, page);
            } else {
                xRecyclerView.setPage(page, page + 1);
            }
        } else {
            ToastUtil.showLongToast("搜尋完成, 暫時沒有檔案");
            xRecyclerView.setPage(page, page);
        }
    }

    /**
     * right_img is bound to this handler too, but it hits the default branch and does nothing;
     * only back closes the screen.
     */
    @OnClick({R.id.back, R.id.right_img})
    public void onBack(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_reslut;
    }

    public SearchTagsPresenter createPresenter() {
        return new SearchTagsPresenter();
    }

    public void showDialog() {
        showLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }
}
