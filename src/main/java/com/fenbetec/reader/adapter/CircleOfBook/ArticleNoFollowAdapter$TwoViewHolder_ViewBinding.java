/*
 * Binds the six views of a TwoViewHolder (time, title, intro, a single cover image, comment and
 * like) from the row view into the holder's fields, and unbind sets those fields back to null.
 * Every lookup is required, so the one-cover row layout must carry each id or construction fails.
 * unbind clears target first, so any second call throws IllegalStateException.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleNoFollowAdapter$TwoViewHolder_ViewBinding implements Unbinder {
    private ArticleNoFollowAdapter.TwoViewHolder target;

    public ArticleNoFollowAdapter$TwoViewHolder_ViewBinding(ArticleNoFollowAdapter.TwoViewHolder target, View source) {
        this.target = target;

        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
        // cover must be an ImageView, while the other five views are looked up as TextViews.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    }

    @Override
    public void unbind() {
        ArticleNoFollowAdapter.TwoViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTime = null;
        target.mTvTitle = null;
        target.mTvIntro = null;
        target.cover = null;
        target.comment = null;
        target.like = null;
    }
}
