/*
 * Connects the title, cover image, content and date views of a system-message row to
 * SystemMsgAdapter.ViewHolder, and releases them on unbind. Each lookup fails with the field name
 * if the view is absent or of the wrong type. unbind throws when called a second time because the
 * holder reference is already null.
 */
package com.fenbetec.reader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class SystemMsgAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SystemMsgAdapter.ViewHolder holder;

  public SystemMsgAdapter$ViewHolder_ViewBinding(SystemMsgAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.systemTitle = Utils.findRequiredViewAsType(source, R.id.system_title, "field 'systemTitle'", TextView.class);
    // mImageView comes from the view with id cover, and SystemMsgAdapter sets only its background,
    // not its image.
    holder.mImageView = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mImageView'", ImageView.class);
    holder.systemContent = Utils.findRequiredViewAsType(source, R.id.system_content, "field 'systemContent'", TextView.class);
    holder.mtvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mtvDate'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemMsgAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.systemTitle = null;
    holder.mImageView = null;
    holder.systemContent = null;
    holder.mtvDate = null;
  }
}
