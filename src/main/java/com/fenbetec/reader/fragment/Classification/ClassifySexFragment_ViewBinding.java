/*
 * Wires ClassifySexFragment to its layout: the constructor looks up the tab layout and pager by id
 * and stores them in the fragment's fields. It also attaches a debounced click listener to
 * iv_right that forwards to onViewClicked. unbind reverses this once, nulling the fields and
 * detaching the listener.
 */
package com.fenbetec.reader.fragment.Classification;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.v3reader.book.R;

public class ClassifySexFragment_ViewBinding implements Unbinder {
    private ClassifySexFragment target;

    /**
     * Kept so unbind can remove the listener, which otherwise holds the fragment through target.
     */
    private View viewIvRight;

    public ClassifySexFragment_ViewBinding(final ClassifySexFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout_classify, "field 'mTabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
        viewIvRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ClassifySexFragment target = this.target;
        // A second unbind throws, so each binding must be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;

        viewIvRight.setOnClickListener(null);
        viewIvRight = null;
    }
}
