/*
 * Looks up the cover image, the name, author and category text views and the tv_add CheckBox of a
 * BookshelfShowAdapter.ViewHolder in the row view, and assigns them to the holder; unbind nulls
 * them again. The category field is read from the bookcase_tv_category id. Lookups are required
 * and done at once, and unbind throws IllegalStateException on a second call because it clears
 * target first.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BookshelfShowAdapter$ViewHolder_ViewBinding implements Unbinder {
    private BookshelfShowAdapter.ViewHolder target;

    public BookshelfShowAdapter$ViewHolder_ViewBinding(BookshelfShowAdapter.ViewHolder target, View source) {
        this.target = target;

        target.bookImg = Utils.findRequiredViewAsType(source, R.id.book_img, "field 'bookImg'", ImageView.class);
        target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
        target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", CheckBox.class);
        target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
        target.tv_category = Utils.findRequiredViewAsType(source, R.id.bookcase_tv_category, "field 'tv_category'", TextView.class);
    }

    @Override
    public void unbind() {
        BookshelfShowAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bookImg = null;
        target.bookName = null;
        target.tvAdd = null;
        target.author = null;
        target.tv_category = null;
    }
}
