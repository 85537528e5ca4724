/*
 * Connects BookChaptersActivity's annotated fields and click handler to its layout. The
 * constructor finds each view by id in the source view, failing when a required one is absent,
 * stores it in the activity, and routes clicks on right_img and back through a debouncing listener
 * to the activity's onClick. unbind clears the fields and both listeners, and a second call throws
 * IllegalStateException.
 */
package com.fenbetec.reader.activity.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.v3reader.book.R;

public class BookChaptersActivity_ViewBinding implements Unbinder {
    private BookChaptersActivity target;

    /**
     * Kept so unbind can remove the click listeners it set.
     */
    private View viewBack;
    private View viewRightImg;

    public BookChaptersActivity_ViewBinding(final BookChaptersActivity target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.right_img, "field 'right_img' and method 'onClick'");
        target.right_img = Utils.castView(view, R.id.right_img, "field 'right_img'", ImageView.class);
        viewRightImg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        BookChaptersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above.
        this.target = null;

        target.title = null;
        target.right_img = null;
        target.back = null;
        target.listView = null;

        viewRightImg.setOnClickListener(null);
        viewRightImg = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
