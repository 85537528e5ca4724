/*
 * Shows the chapter source-switch screen, with matched sources in one list and unmatched sources
 * in a second list. initData locks the orientation, reads the book, chapter and uri extras, builds
 * both adapters, shows a blocking dialog and asks the presenter for the cached source list.
 * showSources fills both lists from a result bean and toggles their headers, and dismissDialog
 * closes the dialog. A retry from the loading view re-issues the same request using the uri,
 * bookId and chapterName fields.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.ChangeHttpWithFailedAdapter;
import com.fenbetec.reader.adapter.ChangeHttpWithSuccessAdapter;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.BookRepository;
import unnamed.ChangeHttpPresenter;
import unnamed.LoadingDialog;
import unnamed.ReadPreferences;
import android.support.v4.content.ContextCompat;

public class ChangeHttpActivity extends BaseActivity<ChangeHttpPresenter> {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.LL)
    LinearLayout mLinearLayout;
    @BindView(R.id.loading_view)
    XHLoadingView mLoadingView;
    @BindView(R.id.xRecyclerView)
    XRecyclerView xRecyclerView;
    @BindView(R.id.xRecyclerView2)
    XRecyclerView xRecyclerView2;
    @BindView(R.id.tv_failed)
    TextView tv_failed;
    @BindView(R.id.tv_success)
    TextView tv_success;

    /**
     * successAdapter feeds xRecyclerView with matched sources; failedAdapter feeds xRecyclerView2
     * with unmatched ones.
     */
    private ChangeHttpWithFailedAdapter failedAdapter;
    private ChangeHttpWithSuccessAdapter successAdapter;
    private String chapterName;
    private String uri;
    private String bookId;
    /**
     * Created lazily by getLoadingDialog and cleared by dismissDialog, so the next showDialog
     * builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;


    @Override
    public void initData(Bundle savedInstanceState) {

        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        // The reading preference decides whether this screen is locked to landscape or to
        // portrait.
        if (ReadPreferences.getInstance().isScreenType())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The retry lambda reads uri, bookId and chapterName when it runs, not when it is bound,
        // so it still sees the values assigned below.
        init();

        chapterName = getIntent().getStringExtra("chapterName");

        Recommend.RecommendBooks recommendBooks = (Recommend.RecommendBooks) getIntent().getSerializableExtra("recommendBooks");
        bookId = getIntent().getStringExtra("bookId");
        uri = getIntent().getStringExtra("uri");
        String chapter = getIntent().getStringExtra("chapter");
        title.setText(R.string.change_the_source);

        // The dialog is non-cancelable and stays up until dismissDialog is called.
        showDialog();
        successAdapter = new ChangeHttpWithSuccessAdapter(this);
        failedAdapter = new ChangeHttpWithFailedAdapter(this);
        successAdapter.setRecommendBooks(recommendBooks);
        successAdapter.setChapterName(chapterName);
        successAdapter.setChapterId(chapter);
        successAdapter.setActivity(this);
        failedAdapter.setRecommendBooks(recommendBooks);
        failedAdapter.setSourceId(chapterName);
        failedAdapter.setActivity(this);
        xRecyclerView.verticalLayoutManager(this);
        xRecyclerView.setAdapter(successAdapter);

        xRecyclerView2.verticalLayoutManager(this);
        xRecyclerView2.setAdapter(failedAdapter);
        // Same call the loading view's retry makes, so a retry repeats exactly this first request.
        getPresenter().loadSourceListCached(uri, bookId, chapterName);


    }

    /**
     * Each header is hidden when its list is empty. The lists are filled only when the result is
     * "200"; any other result swaps the content layout for the loading view. Example: result "200"
     * with 0 matched and 3 unmatched hides the success header, shows the failed header and passes
     * both lists to their adapters.
     */
    public void showSources(ChangeHttpWithFailedBean bean) {

        if (bean.getData_success().size() == 0) {
            tv_success.setVisibility(View.GONE);
        } else {
            // The header text is a fixed prefix followed by the current chapterName.
            tv_success.setText("章節匹配成功（自動切換）" + chapterName );
            tv_success.setVisibility(View.VISIBLE);
        }

        if (bean.getData_failure().size() == 0) {
            tv_failed.setVisibility(View.GONE);
        } else {
            tv_failed.setVisibility(View.VISIBLE);

        }

        // The result is compared as a string and must be non-null here.
        if (bean.getResult().equals("200")) {
            mLoadingView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            successAdapter.setData(bean.getData_success());
            failedAdapter.setData(bean.getData_failure());
        } else {
            mLinearLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }


    }

    private void init() {
        // the loading view reloads the source list through this callback
        BookRepository.instance.bindLoadingView(mLoadingView, () -> {
            getPresenter().loadSourceListCached(uri, bookId, chapterName);
            // The callback type expects a return value, so null is returned.
            return null;
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_http;
    }

    @Override
    public ChangeHttpPresenter createPresenter() {
        return new ChangeHttpPresenter();
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    /**
     * Any key, not only back, closes the screen before the event goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when the activity is already finishing and no dialog exists yet.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setCancelable(false);
        }

        return loadingDialog;
    }

    public void showDialog() {
        getLoadingDialog().show();
    }

    /**
     * Has no effect when no dialog exists, so repeated calls change nothing.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
