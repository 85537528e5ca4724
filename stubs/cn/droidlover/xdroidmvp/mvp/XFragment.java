/*
 * Stands in for XDroidMvp's XFragment (cn.droidlover.xdroidmvp.mvp), not served by any registry
 * here. A support fragment with rxlifecycle 1.0 binding: it inflates getLayoutId(), binds the
 * ButterKnife fields, makes its presenter once (newP), hands itself to the presenter, and then
 * runs initData. context is the activity it is attached to.
 */
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.trello.rxlifecycle.components.support.RxFragment;

public abstract class XFragment<P> extends RxFragment {

    protected Activity context;
    private P p;

    public abstract int getLayoutId();

    public P newP() {
        return null;
    }

    public void initData(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    public P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof IPresent) {
                ((IPresent<Object>) p).attachV(this);
            }
        }
        return p;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getP();
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p instanceof IPresent) {
            ((IPresent<?>) p).detachV();
        }
        p = null;
    }
}
