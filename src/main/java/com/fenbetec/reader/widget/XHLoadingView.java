/*
 * Shows an image, a message and a retry label, stacked vertically and centered, with the look
 * chosen by setState from the current LoadingState and the stored texts and images. The setters
 * only store values; the screen changes only when build() or setState redraws through show(). A
 * click checks isRetryable against the current state, switches to loading, then calls the
 * listener. Texts default to string resources, while images default to 0, which show() hides.
 */
package com.fenbetec.reader.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v3reader.book.R;

/**
 * The loading view over a list: an image and a text for the current LoadingState. In the error
 * and no-network states, and in the empty state when it is clickable, a tap goes back to loading
 * and calls the OnRetryListener. The setters return the view, and build() shows what they set.
 */
public class XHLoadingView extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final TextView retryView;

    /**
     * Starts as loading, which the constructor's build() then displays.
     */
    private LoadingState state = LoadingState.STATE_LOADING;
    private OnRetryListener onRetryListener;

    private CharSequence loadingText;
    private CharSequence emptyText;
    private CharSequence emptyRetryText;
    private CharSequence errorText;
    private CharSequence noNetworkText;
    private CharSequence retryText;
    private int loadingImage;
    private int emptyImage;
    private int emptyRetryImage;
    private int errorImage;
    /**
     * Chooses the empty-state look (retry image and text, or plain ones) and also makes a tap in
     * that state retry.
     */
    private boolean emptyClickable;

    public XHLoadingView(Context context) {
        this(context, null);
    }

    public XHLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        retryView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        retryView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingText = context.getString(R.string.xh_loading);
        emptyText = context.getString(R.string.xh_empty);
        // Captured from emptyText now, so a later setEmptyText leaves the clickable empty text
        // unchanged.
        emptyRetryText = emptyText;
        errorText = context.getString(R.string.xh_error);
        noNetworkText = context.getString(R.string.xh_no_network);
        retryText = context.getString(R.string.xh_retry);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRetryable()) {
                    // The state is switched before the listener runs, so a state the listener sets
                    // right away is the one that stays.
                    setState(LoadingState.STATE_LOADING);
                    if (onRetryListener != null) {
                        onRetryListener.onRetry();
                    }
                }
            }
        });
        // Image fields are still 0 here, so only the loading text appears until images are set and
        // build() runs again.
        build();
    }

    public XHLoadingView setLoadingText(CharSequence text) {
        loadingText = text;
        return this;
    }

    public XHLoadingView setLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public XHLoadingView setEmptyText(CharSequence text) {
        emptyText = text;
        return this;
    }

    public XHLoadingView setEmptyImage(int resId) {
        emptyImage = resId;
        return this;
    }

    public XHLoadingView setEmptyClickable(boolean clickable) {
        emptyClickable = clickable;
        return this;
    }

    public XHLoadingView setEmptyRetryText(CharSequence text) {
        emptyRetryText = text;
        return this;
    }

    public XHLoadingView setEmptyRetryImage(int resId) {
        emptyRetryImage = resId;
        return this;
    }

    public XHLoadingView setErrorText(CharSequence text) {
        errorText = text;
        return this;
    }

    public XHLoadingView setErrorImage(int resId) {
        errorImage = resId;
        return this;
    }

    public XHLoadingView setNoNetworkText(CharSequence text) {
        noNetworkText = text;
        return this;
    }

    public XHLoadingView setRetryText(CharSequence text) {
        retryText = text;
        return this;
    }

    public XHLoadingView setOnRetryListener(OnRetryListener listener) {
        onRetryListener = listener;
        return this;
    }

    /**
     * Reapplies the current state so setter values reach the screen; call it after a chain of
     * setters.
     */
    public void build() {
        setState(state);
    }

    public void setState(LoadingState state) {
        this.state = state;
        switch (state) {
            case STATE_EMPTY:
                // The empty state never shows the retry label, even when clickable.
                show(emptyClickable ? emptyRetryImage : emptyImage, emptyClickable ? emptyRetryText : emptyText, null);
                break;
            case STATE_ERROR:
                show(errorImage, errorText, retryText);
                break;
            case STATE_NO_NET:
                // Uses the same image as the error state; only the text differs.
                show(errorImage, noNetworkText, retryText);
                break;
            default:
                show(loadingImage, loadingText, null);
                break;
        }
    }

    private boolean isRetryable() {
        return state == LoadingState.STATE_ERROR || state == LoadingState.STATE_NO_NET
                || (state == LoadingState.STATE_EMPTY && emptyClickable);
    }

    private void show(int image, CharSequence text, CharSequence retry) {
        // Resource id 0 means no image, and the ImageView is hidden rather than left blank.
        Drawable drawable = image == 0 ? null : ContextCompat.getDrawable(getContext(), image);
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? GONE : VISIBLE);
        // An AnimationDrawable does not run on its own, so a frame-animation image is started
        // here.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        textView.setText(text);
        retryView.setText(retry);
        // A null retry text hides the label so it takes no space.
        retryView.setVisibility(retry == null ? GONE : VISIBLE);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
