/*
 * Connects BookCaseFragment's fields and click handlers to its layout. The constructor finds each
 * required view, assigns eight typed fields, and routes five views to onClick and frame_normal to
 * onViewClicked. It keeps those six views so unbind can detach their listeners. unbind clears the
 * fields and listeners, and throws IllegalStateException if it is called a second time.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.assistne.icondottextview.IconDotTextView;
import com.flyco.tablayout.SegmentTabLayout;
import com.sunfusheng.marqueeview.MarqueeView;
import com.v3reader.book.R;

public class BookCaseFragment_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the bindings as already cleared.
     */
    private BookCaseFragment target;

    /**
     * Kept only so unbind can remove their listeners.
     */
    private View topImgView;
    private View topRightTxtView;
    private View topRightImgView;
    private View searchView;
    private View closeView;
    private View normalFrameView;

    public BookCaseFragment_ViewBinding(final BookCaseFragment fragment, View source) {
        this.target = fragment;

        View view;
        // A missing id throws IllegalStateException quoting the field and method named here, so a
        // layout lacking top_img fails as soon as binding runs. castView throws if the view is not
        // an IconDotTextView.
        view = Utils.findRequiredView(source, R.id.top_img, "field 'topImg' and method 'onClick'");
        fragment.topImg = Utils.castView(view, R.id.top_img, "field 'topImg'", IconDotTextView.class);
        topImgView = view;
        // Each click is debounced and passed on together with its view, so the fragment's onClick
        // can dispatch on the id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_right_txt, "field 'topRightTxt' and method 'onClick'");
        fragment.topRightTxt = Utils.castView(view, R.id.top_right_txt, "field 'topRightTxt'", TextView.class);
        topRightTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_right_img, "field 'topRightImg' and method 'onClick'");
        fragment.topRightImg = Utils.castView(view, R.id.top_right_img, "field 'topRightImg'", ImageView.class);
        topRightImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        // Field-only views: they get no listener, so no reference is kept for unbind.
        fragment.getTopRightImg = Utils.findRequiredViewAsType(source, R.id.top_img_right, "field 'getTopRightImg'", IconDotTextView.class);
        fragment.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", SegmentTabLayout.class);
        fragment.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        fragment.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
        fragment.notice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'notice'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.search, "method 'onClick'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onClick(p0);
            }
        });
        // frame_normal goes to the argument-less onViewClicked, so the clicked view is not passed
        // on.
        view = Utils.findRequiredView(source, R.id.frame_normal, "method 'onViewClicked'");
        normalFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is taken and nulled before anything else, so a second call throws.
        BookCaseFragment fragment = this.target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fields means the fragment no longer refers to the views that were bound.
        fragment.topImg = null;
        fragment.topRightTxt = null;
        fragment.topRightImg = null;
        fragment.getTopRightImg = null;
        fragment.mTabLayout = null;
        fragment.mViewPager = null;
        fragment.marqueeView = null;
        fragment.notice = null;

        // Removing each listener drops the anonymous listener's reference to the fragment.
        topImgView.setOnClickListener(null);
        topImgView = null;
        topRightTxtView.setOnClickListener(null);
        topRightTxtView = null;
        topRightImgView.setOnClickListener(null);
        topRightImgView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        normalFrameView.setOnClickListener(null);
        normalFrameView = null;
    }
}
