/*
 * Review area for one book. initData reads the book id from the "book_id" extra and builds two
 * BookDiscussListFragment pages for it, one created with "TIME" and one with "HOT". It puts them
 * in a ViewPager linked to a TabLayout. Tapping the write area opens BookWriteDiscussActivity for
 * the same book id.
 */
package com.fenbetec.reader.activity.detail;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.fragment.BookDiscussListFragment;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookDiscussListPresenter;
import android.support.v4.content.ContextCompat;
import unnamed.TabFragmentAdapter;

public class BookdiscussActivity extends BaseActivity {


    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ll_write_discuss)
    LinearLayout writeDiscuss;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    /**
     * Set in initData and reused by onClick, so the write screen always gets the same book as the
     * lists.
     */
    private String book_id;

    @Override
    public Object createPresenter() {
        // getPresenter() is expected to yield this BookDiscussListPresenter type.
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookdiscuss;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        // The header's right-side text and image are hidden on this screen.
        rightTxt.setVisibility(View.GONE);
        rightImg.setVisibility(View.GONE);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Read before the fragments are created because both take it; it is null if the extra is
        // missing.
        book_id = getIntent().getStringExtra("book_id");
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        title.setText(R.string.Book_review_area);
        BookDiscussListFragment f1 = BookDiscussListFragment.newInstance("TIME", book_id);
        BookDiscussListFragment f2 = BookDiscussListFragment.newInstance("HOT", book_id);

        titles.add(getString(R.string.Latest_comments));
        titles.add(getString(R.string.Hot_comments));

        // The fragments list and the titles list are paired by index: index 0 is the "TIME" page
        // with the latest title, and index 1 is the "HOT" page with the hot title.
        fragments.add(f1);
        fragments.add(f2);

        adapter.setData(fragments, titles);
        viewPager.setAdapter(adapter);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Latest_comments)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Hot_comments)));

        // Links the tabs and the pager, so tapping a tab changes the page and swiping changes the
        // selected tab.
        tabLayout.setupWithViewPager(viewPager);
    }

    public BookDiscussListPresenter newPresenter() {
        return new BookDiscussListPresenter();
    }

    @OnClick({R.id.back, R.id.ll_write_discuss})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_write_discuss:
                // Passes this screen's book_id through start(), which stores it under
                // "write_discuss".
                BookWriteDiscussActivity.start(this, book_id);
                break;
            default:
                break;
        }
    }
}
