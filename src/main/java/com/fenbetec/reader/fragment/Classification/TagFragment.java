/*
 * Shows a grid of tags for one page variant chosen by the "kind" argument: 0 gives three columns,
 * anything else two. onCreateView reads kind and sets spanCount before the view exists. initData
 * then builds the grid, shows a loading dialog and calls TagPresenter.loadTags(kind). showData
 * closes the dialog, shows the empty state for an empty list and hands the list to TagListAdapter.
 * Refresh, load-more and the loading view's retry all repeat the same request without the dialog.
 */
package com.fenbetec.reader.fragment.Classification;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.bean.rank.TagNameBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BookRepository;
import unnamed.LoadingDialog;
import unnamed.LoadMoreView;
import unnamed.TagListAdapter;
import unnamed.TagPresenter;
import kotlin.jvm.functions.Function0;

/**
 * 标签（方块展示）Fragment
 */
public class TagFragment extends XFragment {

    /**
     * 0 or 1 as set by ClassifySexFragment; getInt yields 0 when the key is absent, which selects
     * three columns.
     */
    private int kind;

    private TagListAdapter adapter;
    private XRecyclerView recyclerView;
    /**
     * Created lazily by getLoadingDialog and reset to null by dismissDialog, so a showDialog after
     * a dismissal makes a new dialog.
     */
    private LoadingDialog loadingDialog;

    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;


    // 得到展示大小
    private int spanCount = 3;



    @Override
    public Object newP() {
        return buildPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kind = Objects.requireNonNull(getArguments()).getInt("kind");
        if(kind==0) {
            spanCount = 3;
        }else {
            spanCount = 2;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void init(){
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Object invoke() {
                ((TagPresenter)getP()).loadTags(kind);
                return null;
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {

        recyclerView = mXRecyclerContentLayout.getRecyclerView();
        recyclerView.setOnRefreshAndLoadMoreListener(refreshListener);
        // Shown before the first request; only showData dismisses it.
        showDialog();
        adapter = new TagListAdapter(getActivity(),kind);
        // Uses the spanCount set in onCreateView, so that must have run first.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.loadMoreFooterView(new LoadMoreView(context));
        init();
        ((TagPresenter)getP()).loadTags(kind);
    }

    public void showData(TagNameBean tags){
        dismissDialog();
        // tags.other serves both as the emptiness test and as the adapter's list.
        if(tags.other.isEmpty()){
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        }else{
            mLoadingView.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        adapter.setList(tags.other);
    }


    /**
     * XRecyclerView的下拉刷新
     */
    XRecyclerView.OnRefreshAndLoadMoreListener refreshListener = new XRecyclerView.OnRefreshAndLoadMoreListener(){
        @Override
        public void onRefresh() {
            ((TagPresenter)getP()).loadTags(kind);
        }
        // The page index i is not used; load-more repeats the whole request.
        @Override
        public void onLoadMore(int i) {
            ((TagPresenter)getP()).loadTags(kind);
        }
    };


    @Override
    public int getLayoutId() {
        // Reuses SexFragment's layout, which is why TagFragment_ViewBinding looks up the same two
        // ids.
        return R.layout.fragment_sex;
    }

    public TagPresenter buildPresenter(){
        return new TagPresenter();
    }



    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            // requireNonNull throws if the fragment is detached; while the activity is finishing
            // no dialog is made and null is returned.
            if(!Objects.requireNonNull(getActivity()).isFinishing()) {
                loadingDialog = LoadingDialog.create(getActivity());
                // Cancelable, so the user can close it with back before data arrives.
                loadingDialog.setCancelable(true);
            }
        }
        return loadingDialog;
    }

    public void showDialog() {
        LoadingDialog dialog = getLoadingDialog();
        // no dialog is created while the activity is finishing
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next getLoadingDialog builds a new dialog instead of reusing a
            // dismissed one.
            loadingDialog = null;
        }
    }
}
