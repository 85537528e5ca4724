/*
 * A fragment whose entire view is one WebOverlayView, which loads the page held in url.
 * onCreateView builds the web view, and onViewCreated then loads the address, so the view must
 * exist before the load. The url field has to be set by the caller before the view is created,
 * unless a saved state supplies it. onSaveInstanceState writes url into the bundle and
 * onViewCreated reads it back after recreation. When the view is destroyed, clearCache empties the
 * view lookup cache.
 */
package org.fennorel.cm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.WebOverlayView;

public final class WebFrame extends Fragment {
    private HashMap _$_findViewCache;
    public WebOverlayView webView;
    /**
     * This must be assigned before onViewCreated runs, or be restored from the saved bundle;
     * otherwise the load step throws an uninitialized-property error.
     */
    public String url;

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Context context = getContext();
        // getContext is null while the fragment is detached, so creating the view then fails with
        // a NullPointerException.
        if (context == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        this.webView = new WebOverlayView(context);
        WebOverlayView webOverlayView = this.webView;
        if (webOverlayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        return webOverlayView;
    }

    @Override // android.support.v4.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // A restored value replaces any url set earlier. If the bundle has no "url" entry,
        // getString yields null and the check below throws.
        if (savedInstanceState != null) {
            String string = savedInstanceState.getString("url");
            Intrinsics.checkExpressionValueIsNotNull(string, "it.getString(\"url\")");
            this.url = string;
        }
        WebOverlayView webOverlayView = this.webView;
        if (webOverlayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
        }
        String str = this.url;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("url");
        }
        webOverlayView.loadUrl(str);
    }

    @Override // android.support.v4.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the current url as-is. If url was never set, a null is saved, and the
        // restore check in onViewCreated would reject it.
        outState.putString("url", this.url);
    }

    public void clearCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after the base teardown so cached view lookups do not outlive the destroyed
        // view; clearCache is a no-op when the cache was never created.
        clearCache();
    }
}
