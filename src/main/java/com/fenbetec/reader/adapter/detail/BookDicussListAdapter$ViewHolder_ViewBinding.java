/*
 * Binds the eleven row views of BookDicussListAdapter.ViewHolder by id from a source view into the
 * holder's fields, and nulls them all in unbind. These include the like CheckBox, the
 * ChangeStarView rating, the header layout, the VIP badge and the elite tag. Binding happens once
 * per holder, when the adapter's ViewHolder constructor calls ButterKnife.bind on a row inflated
 * from the discuss_item layout.
 */
package com.fenbetec.reader.adapter.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookDicussListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private BookDicussListAdapter.ViewHolder target;

    /**
     * Each lookup finds the id under source and casts it to the named class. ButterKnife reports
     * the quoted field name and fails if a view is missing or of another type, so every one of
     * these ids has to exist in the row layout.
     */
    public BookDicussListAdapter$ViewHolder_ViewBinding(BookDicussListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.discussImg = Utils.findRequiredViewAsType(source, R.id.discuss_img, "field 'discussImg'", CircleImageView.class);
        target.discussWriter = Utils.findRequiredViewAsType(source, R.id.discuss_writer, "field 'discussWriter'", TextView.class);
        target.discussPosition = Utils.findRequiredViewAsType(source, R.id.discuss_position, "field 'discussPosition'", TextView.class);
        target.discussComment = Utils.findRequiredViewAsType(source, R.id.discuss_comment, "field 'discussComment'", TextView.class);
        target.discussDate = Utils.findRequiredViewAsType(source, R.id.discuss_date, "field 'discussDate'", TextView.class);
        target.upNum = Utils.findRequiredViewAsType(source, R.id.up_num, "field 'upNum'", CheckBox.class);
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rlHead, "field 'rlHead'", RelativeLayout.class);
        target.discussNum = Utils.findRequiredViewAsType(source, R.id.discuss_num, "field 'discussNum'", TextView.class);
        target.starBar = Utils.findRequiredViewAsType(source, R.id.starBar, "field 'starBar'", ChangeStarView.class);
        target.isVip = Utils.findRequiredViewAsType(source, R.id.iv_isVip, "field 'isVip'", ImageView.class);
        target.elite = Utils.findRequiredViewAsType(source, R.id.tv_elite, "field 'elite'", TextView.class);
    }

    @Override
    public void unbind() {
        BookDicussListAdapter.ViewHolder target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of clearing a
        // holder that is already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.discussImg = null;
        target.discussWriter = null;
        target.discussPosition = null;
        target.discussComment = null;
        target.discussDate = null;
        target.upNum = null;
        target.rlHead = null;
        target.discussNum = null;
        target.starBar = null;
        target.isVip = null;
        target.elite = null;
    }
}
