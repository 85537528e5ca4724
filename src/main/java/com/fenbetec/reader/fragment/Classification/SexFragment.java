/*
 * Shows one gender channel's category list in a two-column grid. The channel code comes in the
 * "sex" argument and is read in onCreateView. It is then passed to every SexPresenter.loadSexType
 * call: on first load, pull-to-refresh, load-more and the retry callback bound to the loading
 * view. Results return through showData, which attaches the adapter and switches the loading view
 * between hidden and the empty state. showLoading, hideLoading and error set the loading view's
 * other states.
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

import com.fenbetec.reader.bean.classify.SexTypeBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.Objects;

import unnamed.BookRepository;
import unnamed.LoadMoreView;
import unnamed.SexCategoryAdapter;
import unnamed.SexPresenter;
import kotlin.jvm.functions.Function0;

/**
 * 男女固定频 道（列表展示）Fragment
 */
public class SexFragment extends XFragment{

    /**
     * Taken from the content layout in initData; null before that.
     */
    private XRecyclerView recyclerView;
    private SexCategoryAdapter adapter;


    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout mXRecyclerContentLayout;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;


    /**
     * "1" or "2" as set by ClassifySexFragment; null only if the argument was never put.
     */
    private String sex;


    @Override
    public Object newP() {
        return buildPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView so sex is set before any load starts; requireNonNull
        // throws NullPointerException when the fragment has no arguments.
        sex = Objects.requireNonNull(getArguments()).getString("sex");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void init(){
        // Gives the loading view a callback that repeats this channel's request; it returns null
        // only because Function0 requires a return value.
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Object invoke() {
                ((SexPresenter)getP()).loadSexType(sex);
                return null;
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {

        // Refresh and load-more callbacks are attached before the first request is made.
        recyclerView = mXRecyclerContentLayout.getRecyclerView();
        recyclerView.setOnRefreshAndLoadMoreListener(refreshListener);
        ((SexPresenter)getP()).loadSexType(sex);
        // The request above starts before adapter is assigned here, and showData drops any result
        // that arrives while adapter is still null.
        adapter = new SexCategoryAdapter(getActivity(),sex);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.loadMoreFooterView(new LoadMoreView(context));
        init();
    }

    public void showData(SexTypeBean sexType){
        // Guards against results delivered before initData created the adapter; such a result is
        // ignored, including its empty state.
        if(adapter!=null){

            if(sexType.getData().isEmpty()){
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setState(LoadingState.STATE_EMPTY);
            }else{
                mLoadingView.setVisibility(View.GONE);
            }

            // The same adapter instance is reattached on every result, including each refresh.
            recyclerView.setAdapter(adapter);
            adapter.setSexType(sexType);
        }
    }


    /**
     * XRecyclerView的下拉刷新
     */
    XRecyclerView.OnRefreshAndLoadMoreListener refreshListener = new XRecyclerView.OnRefreshAndLoadMoreListener(){
        @Override
        public void onRefresh() {
            ((SexPresenter)getP()).loadSexType(sex);
        }
        // The page index i is ignored, so load-more repeats the full request that refresh makes.
        @Override
        public void onLoadMore(int i) {
            ((SexPresenter)getP()).loadSexType(sex);
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_sex;
    }

    public SexPresenter buildPresenter(){
        return new SexPresenter();
    }

    public void showLoading(){
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_LOADING);
    }

    public void hideLoading(){
        mLoadingView.setVisibility(View.GONE);
    }

    public void error(){
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_ERROR);
    }
}
