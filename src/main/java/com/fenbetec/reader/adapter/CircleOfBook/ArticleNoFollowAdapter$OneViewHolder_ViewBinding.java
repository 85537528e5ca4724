/*
 * Fills the five TextView fields of an ArticleNoFollowAdapter.OneViewHolder by looking up their
 * ids in the row view given to the constructor, and nulls them again in unbind. All lookups are
 * required and happen up front, so a layout lacking any of these ids fails at construction time.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class ArticleNoFollowAdapter$OneViewHolder_ViewBinding implements Unbinder {
    private ArticleNoFollowAdapter.OneViewHolder target;

    public ArticleNoFollowAdapter$OneViewHolder_ViewBinding(ArticleNoFollowAdapter.OneViewHolder target, View source) {
        this.target = target;

        target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
        target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
        target.like = Utils.findRequiredViewAsType(source, R.id.like, "field 'like'", TextView.class);
    }

    @Override
    public void unbind() {
        ArticleNoFollowAdapter.OneViewHolder target = this.target;
        // Guards against a second unbind: target is cleared just below, so a repeat call finds
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTime = null;
        target.mTvTitle = null;
        target.mTvIntro = null;
        target.comment = null;
        target.like = null;
    }
}
