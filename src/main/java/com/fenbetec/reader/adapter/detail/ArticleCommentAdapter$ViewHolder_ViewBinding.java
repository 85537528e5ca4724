/*
 * Binds the six row views of ArticleCommentAdapter.ViewHolder (avatar, VIP badge, writer, date,
 * content and the reply list) from a source view into the holder's fields by id. The constructor
 * fills the fields, and unbind nulls them once.
 */
package com.fenbetec.reader.adapter.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.utils.CommentListTextView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ArticleCommentAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ArticleCommentAdapter.ViewHolder target;

    /**
     * Each id is looked up under source and cast to the requested class, including the
     * CircleImageView avatar and the CommentListTextView reply list. ButterKnife fails with the
     * quoted field name when a view is missing or has another type.
     */
    public ArticleCommentAdapter$ViewHolder_ViewBinding(ArticleCommentAdapter.ViewHolder target, View source) {
        this.target = target;

        target.discussImg = Utils.findRequiredViewAsType(source, R.id.discuss_img, "field 'discussImg'", CircleImageView.class);
        target.isVip = Utils.findRequiredViewAsType(source, R.id.iv_isvip, "field 'isVip'", ImageView.class);
        target.discussWriter = Utils.findRequiredViewAsType(source, R.id.discuss_writer, "field 'discussWriter'", TextView.class);
        target.timeDate = Utils.findRequiredViewAsType(source, R.id.time_date, "field 'timeDate'", TextView.class);
        target.discussComment = Utils.findRequiredViewAsType(source, R.id.discuss_comment, "field 'discussComment'", TextView.class);
        target.mCommentListTextView = Utils.findRequiredViewAsType(source, R.id.commentList, "field 'mCommentListTextView'", CommentListTextView.class);
    }

    @Override
    public void unbind() {
        ArticleCommentAdapter.ViewHolder target = this.target;
        // Clearing target first means a repeated unbind throws instead of nulling the fields of a
        // holder that is already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.discussImg = null;
        target.isVip = null;
        target.discussWriter = null;
        target.timeDate = null;
        target.discussComment = null;
        target.mCommentListTextView = null;
    }
}
