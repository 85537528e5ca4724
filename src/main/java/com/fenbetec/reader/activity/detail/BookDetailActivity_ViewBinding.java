/*
 * Connects BookDetailActivity's annotated fields and its click handler to the inflated layout. The
 * constructor looks up each required view in the source view by id, casts it to the field's type
 * and assigns it onto the activity. For the writer, book_type, read, back, share and more_chapters
 * views it also installs a debouncing listener that forwards to the activity's onClick. Those six
 * views are kept here so that unbind can detach their listeners after it nulls every bound field.
 * unbind may run only once per binding.
 */
package com.fenbetec.reader.activity.detail;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbetec.reader.utils.MyScrollView;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

public class BookDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It is set to null by unbind, which marks the binding as cleared.
     */
    private BookDetailActivity target;

    /**
     * The views that have click listeners, held only so that unbind can remove those listeners
     * again.
     */
    private View viewMoreChapters;
    private View viewWriter;
    private View viewBookType;
    private View viewRead;
    private View viewBack;
    private View viewShare;

    /**
     * Each required lookup fails with an error that names the field or method when the layout
     * lacks the id. The message text is what identifies the missing view.
     */
    public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
        this.target = target;

        View view;
        target.bookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'bookCover'", ImageView.class);
        target.backGronud = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'backGronud'", ImageView.class);
        target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
        // The writer view serves both as a bound field and as a click source, so it is looked up
        // once, cast for the field and then stored for unbind.
        view = Utils.findRequiredView(source, R.id.writer, "field 'writer' and method 'onClick'");
        target.writer = Utils.castView(view, R.id.writer, "field 'writer'", TextView.class);
        viewWriter = view;
        // The debouncing listener drops a click that follows another too closely, so a fast double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.book_type, "field 'bookType' and method 'onClick'");
        target.bookType = Utils.castView(view, R.id.book_type, "field 'bookType'", TextView.class);
        viewBookType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bookState = Utils.findRequiredViewAsType(source, R.id.book_state, "field 'bookState'", TextView.class);
        target.chapters = Utils.findRequiredViewAsType(source, R.id.chapters, "field 'chapters'", TextView.class);
        target.updateTime = Utils.findRequiredViewAsType(source, R.id.updateTime, "field 'updateTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.read, "field 'read' and method 'onClick'");
        target.read = Utils.castView(view, R.id.read, "field 'read'", Button.class);
        viewRead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // addCase is bound only as a field. Its click listener is set by the activity itself.
        target.addCase = Utils.findRequiredViewAsType(source, R.id.add_case, "field 'addCase'", Button.class);
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.chapterNum = Utils.findRequiredViewAsType(source, R.id.chapter_num, "field 'chapterNum'", TextView.class);
        target.readNum = Utils.findRequiredViewAsType(source, R.id.tv_read_num, "field 'readNum'", TextView.class);
        target.wordNum = Utils.findRequiredViewAsType(source, R.id.word_num, "field 'wordNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
        target.share = Utils.castView(view, R.id.share, "field 'share'", LinearLayout.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'mLoadingView'", XHLoadingView.class);
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollview, "field 'mNestedScrollView'", MyScrollView.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.mDrawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.llTop = Utils.findRequiredViewAsType(source, R.id.llTop, "field 'llTop'", LinearLayout.class);
        target.tvlongIntro = Utils.findRequiredViewAsType(source, R.id.tvlongIntro, "field 'tvlongIntro'", TextView.class);
        target.llTagSpan = Utils.findRequiredViewAsType(source, R.id.tagSpan, "field 'llTagSpan'", LinearLayout.class);
        // more_chapters has no field on the activity and is looked up only to receive a click
        // listener.
        view = Utils.findRequiredView(source, R.id.more_chapters, "method 'onClick'");
        viewMoreChapters = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BookDetailActivity target = this.target;
        // A second call throws instead of silently doing nothing, because target is already null
        // after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be released with the layout, and any later access from
        // the activity fails fast.
        target.bookCover = null;
        target.backGronud = null;
        target.bookName = null;
        target.writer = null;
        target.bookType = null;
        target.bookState = null;
        target.chapters = null;
        target.updateTime = null;
        target.read = null;
        target.addCase = null;
        target.back = null;
        target.chapterNum = null;
        target.readNum = null;
        target.wordNum = null;
        target.share = null;
        target.mLoadingView = null;
        target.mNestedScrollView = null;
        target.mDrawerLayout = null;
        target.llTop = null;
        target.tvlongIntro = null;
        target.llTagSpan = null;
        // Each listener is detached before its reference is dropped, so the released views no
        // longer call back into the activity.
        viewWriter.setOnClickListener(null);
        viewWriter = null;
        viewBookType.setOnClickListener(null);
        viewBookType = null;
        viewRead.setOnClickListener(null);
        viewRead = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewMoreChapters.setOnClickListener(null);
        viewMoreChapters = null;
    }
}
