/*
 * Lists the sources matched for a book so the user can pick one, with the current choice marked.
 * initData reads the recommendBooks, book_id and uri extras, shows the base-class loading
 * indicator, sets up the adapter and asks the presenter for the source list. showSources picks the
 * source to mark: the book's stored record if one exists, else the first matched source. It then
 * hands the matched list to the adapter. dismissDialog hides the loading indicator.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.ChangeHttpDetailAdapter;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.BookCacheManager;
import unnamed.ChangeHttpDetailPresenter;
import android.support.v4.content.ContextCompat;

public class ChangeHttpDetailActivity extends BaseActivity<ChangeHttpDetailPresenter> {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    private ChangeHttpDetailAdapter detailAdapter;
    private String bookId;
    private String uri;

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        Recommend.RecommendBooks recommendBooks = (Recommend.RecommendBooks) getIntent().getSerializableExtra("recommendBooks");
        // This screen reads "book_id", while ChangeHttpActivity reads "bookId", so callers must
        // use the key that matches each screen.
        bookId = getIntent().getStringExtra("book_id");
        uri = getIntent().getStringExtra("uri");
        title.setText(R.string.choose_the_source);

        // The indicator stays up until dismissDialog is called.
        showLoading();
        detailAdapter = new ChangeHttpDetailAdapter(this);
        detailAdapter.setRecommendBooks(recommendBooks);
        detailAdapter.setActivity(this);
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.setAdapter(detailAdapter);

        getPresenter().loadSourceList(uri, bookId);
    }

    /**
     * When no source id is stored, the matched list must be non-empty because element 0 is read.
     * Example: no record, matched list starting with source "a", so "a" is marked.
     */
    public void showSources(ChangeHttpWithFailedBean bean) {
        BookRecordBean bookRecordBean = BookCacheManager.getInstance().findRecord(bookId);
        // A book with no cache record is treated like one with an empty stored source id.
        String s = bookRecordBean == null ? "" : bookRecordBean.getSourceId();
        // without a stored source, the first matched source is selected
        if (s.equals("")) {
            s = bean.getData_success().get(0).getSource().getSource_id();
        }
        // The selected id is given to the adapter before the rows it applies to.
        detailAdapter.setSource_id(s);
        detailAdapter.setData(bean.getData_success());

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_detail_http;
    }

    @Override
    public ChangeHttpDetailPresenter createPresenter() {
        return new ChangeHttpDetailPresenter();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    /**
     * Any key closes the screen before the event goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the indicator shown in initData.
     */
    public void dismissDialog() {
        hideLoading();
    }
}
