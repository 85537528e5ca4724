/*
 * Works as a template fragment: it inflates the subclass's layout, runs a fixed setup sequence
 * once the view exists, and on detach releases view bindings and Rx subscriptions. It also keeps
 * one lazily built loading dialog that showDialog and dismissDialog share.
 */
package com.fenbetec.reader.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Objects;

import unnamed.ProgressDialogHelper;
import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    /**
     * Not assigned in this class, so it stays null unless a subclass creates it, which is why
     * onDetach checks it.
     */
    protected CompositeDisposable compositeDisposable;
    private View rootView = null;
    private ProgressDialogHelper loadingDialog = null;
    private Unbinder unbinder;

    protected void prepareData(Bundle savedInstance) {
    }

    public void initListener() {
    }

    public void loadData() {
    }

    public void initView(Bundle savedInstance) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before binding, so annotated views are not usable in prepareData; initView,
        // initListener and loadData then follow in this order.
        prepareData(savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        initView(savedInstanceState);
        initListener();
        loadData();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        unbinder.unbind();
        if(compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    public ProgressDialogHelper getLoadingDialog() {
        FragmentActivity activity = getActivity();
        // requireNonNull throws when the fragment has no activity, but only if no dialog exists
        // yet; if the activity is finishing, no dialog is built and null is returned.
        if (loadingDialog == null && !Objects.requireNonNull(activity).isFinishing()) {
            loadingDialog = new ProgressDialogHelper(activity,"讀入中...");
        }
        return loadingDialog;
    }

    public void showDialog() {
        ProgressDialogHelper dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
