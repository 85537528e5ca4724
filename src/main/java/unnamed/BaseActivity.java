/*
 * onCreate runs a fixed order: request the title feature, set the layout, bind ButterKnife, colour
 * the status bar, register EventBus, then initData. Because of that order, initData can already
 * use bound views and getPresenter. The hook methods give defaults that screens override.
 * onDestroy undoes each step: it dismisses the loading dialog, unregisters from EventBus, detaches
 * the presenter and unbinds the views.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.droidlover.xdroidmvp.mvp.IPresent;
import org.greenrobot.eventbus.EventBus;

/**
 * A screen: its layout from getLayoutId() with ButterKnife's bindings, its presenter made once on
 * first use, then initData. Observables composed with bindToLifecycle() stop with the screen.
 */
public abstract class BaseActivity<P> extends RxAppCompatActivity {
    /** Set by AppBootstrap from the remote feature level: true while the store side is off. */
    public static boolean restricted;

    protected Context context;
    /**
     * Null until getPresenter first runs, so a screen that never calls it never builds one.
     */
    private P presenter;
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (!hasToolbar()) {
            // Window features must be requested before setContentView; requesting them later
            // throws AndroidRuntimeException.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        if (useDefaultStatusBar()) {
            StatusBarUtil.applyStatusBarColor(this, -1);
        }
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
        initData(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public abstract void initData(Bundle savedInstanceState);

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
            // Only presenters implementing IPresent are linked to this view; any other type is
            // returned as built.
            if (presenter instanceof IPresent) {
                ((IPresent) presenter).attachV(this);
            }
        }
        return presenter;
    }

    /** Shows the loading dialog until hideLoading. */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        // Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
        // is built but not shown then.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Lays the screen under a see-through status bar. */
    protected void initScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void gone(View view) {
        view.setVisibility(View.GONE);
    }

    /** False for a screen without the title bar. */
    protected boolean hasToolbar() {
        return true;
    }

    /** True for a screen whose @Subscribe methods take greenrobot EventBus's events. */
    protected boolean useEventBus() {
        return false;
    }

    /** A screen's swipe-back choice; screens here close with back only. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** False for a screen that colours its status bar itself. */
    protected boolean useDefaultStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the window it belongs to.
        hideLoading();
        // Unregistering relies on useEventBus giving the same answer as in onCreate; a screen
        // whose answer changed would stay registered.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches only presenters that getPresenter created and attached; a presenter never
        // requested is still null and is skipped.
        if (presenter instanceof IPresent) {
            ((IPresent) presenter).detachV();
        }
        // Null only if onCreate stopped before ButterKnife.bind ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
