/*
 * Looks up the time and title text views, the three cover images and the comment and like views of
 * a ThreeViewHolder in the row view, and stores them in the holder; unbind nulls all seven again.
 * The lookups run in the constructor and are required, so the three-image row layout must contain
 * cover, cover1 and cover2 as well as the shared ids. Only one unbind is allowed, because it
 * clears target and a second call throws IllegalStateException.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleNoFollowAdapter$ThreeViewHolder_ViewBinding implements Unbinder {
    private ArticleNoFollowAdapter.ThreeViewHolder target;

    public ArticleNoFollowAdapter$ThreeViewHolder_ViewBinding(ArticleNoFollowAdapter.ThreeViewHolder target, View source) {
        this.target = target;

        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.cover1 = Utils.findRequiredViewAsType(source, R.id.cover1, "field 'cover1'", ImageView.class);
        target.cover2 = Utils.findRequiredViewAsType(source, R.id.cover2, "field 'cover2'", ImageView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    }

    @Override
    public void unbind() {
        ArticleNoFollowAdapter.ThreeViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the binding holds no reference to the holder
        // afterwards.
        this.target = null;

        target.mTime = null;
        target.mTvTitle = null;
        target.cover = null;
        target.cover1 = null;
        target.cover2 = null;
        target.comment = null;
        target.like = null;
    }
}
