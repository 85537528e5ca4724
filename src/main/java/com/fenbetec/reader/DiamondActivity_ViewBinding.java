/*
 * Binds DiamondActivity's WebView field to the view with id webview and clears it again on unbind.
 * unbind may be called only once; a second call throws IllegalStateException.
 */
package com.fenbetec.reader;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class DiamondActivity_ViewBinding implements Unbinder {
  private DiamondActivity target;

  public DiamondActivity_ViewBinding(DiamondActivity target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
  }

  @Override
  public void unbind() {
    DiamondActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
