/*
 * Screen with a ViewPager of three article fragments and a SlidingTabLayout above it. initData
 * builds the fragments, pairs them with titles read from the book_circle_feeds string array, and
 * links the tab strip to the pager only after the pager has its adapter. createPresenter returns
 * null, so this screen runs without a presenter, and the back view simply finishes the activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.fenbetec.reader.fragment.CircleOfBooks.FollowArticleFragment;
import com.fenbetec.reader.fragment.CircleOfBooks.HotArticleFragment;
import com.fenbetec.reader.fragment.CircleOfBooks.NewestArticleFragment;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book circle: the hot, newest and followed article feeds as three tabs, in SelfActivity's
 * pattern. The profile tab's 書圈 row opens it.
 */
public class BookCircleActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_book_circle;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HotArticleFragment());
        fragments.add(new NewestArticleFragment());
        fragments.add(new FollowArticleFragment());
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        // Titles are matched to fragments by index, so the string array must list its entries in
        // the same order as the three adds above.
        adapter.setData(fragments, Arrays.asList(getResources().getStringArray(R.array.book_circle_feeds)));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        ((SlidingTabLayout) findViewById(R.id.tabLayout2)).setViewPager(viewPager);
        // Closing this screen only calls finish; nothing is saved first.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
