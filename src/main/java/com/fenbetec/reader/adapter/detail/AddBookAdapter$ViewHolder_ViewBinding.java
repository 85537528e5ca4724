/*
 * Binds the five row views of AddBookAdapter.ViewHolder from a source view into the holder's
 * fields by id, and releases them again. The constructor fills the fields once, and unbind later
 * sets them back to null, so the two calls pair up for each holder.
 */
package com.fenbetec.reader.adapter.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class AddBookAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AddBookAdapter.ViewHolder target;

    /**
     * Each lookup searches the given id under source and casts the result to the requested class.
     * ButterKnife fails with the quoted field name if the view is absent or of another type, so a
     * layout missing any of these ids breaks holder creation.
     */
    public AddBookAdapter$ViewHolder_ViewBinding(AddBookAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
        target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", TextView.class);
        target.mAuthor = Utils.findRequiredViewAsType(source, R.id.author, "field 'mAuthor'", TextView.class);
        target.mAddCase = Utils.findRequiredViewAsType(source, R.id.add_case, "field 'mAddCase'", TextView.class);
    }

    @Override
    public void unbind() {
        AddBookAdapter.ViewHolder target = this.target;
        // Because target is cleared before the fields are nulled, a second unbind throws rather
        // than running again on a released holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCover = null;
        target.mNickName = null;
        target.mType = null;
        target.mAuthor = null;
        target.mAddCase = null;
    }
}
