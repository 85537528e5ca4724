/*
 * Builds a book-recommendation home page from five presenter requests: a banner list, a "day" list
 * whose first four books fill fixed header slots, a "rnd" list keyed by the stored sex value, and
 * two "week" lists with the fixed values "1" and "2". initData reads the sex value first, creates
 * the three adapters, shows a loading dialog and binds the retry view before sending the requests.
 * The public show methods then write returned data into the views and adapters. Book ids stored by
 * showTopBooks are read later by the click handler. A handler-driven runnable started in initData
 * advances the banner pager until onDestroy cancels it.
 */
package com.fenbetec.reader.fragment.HotList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.activity.SearchActivity;
import com.fenbetec.reader.activity.choice.RecommendMoreActivity;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.adapter.choice.RecommendAdapter;
import com.fenbetec.reader.bean.choice.BannersBean;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.lang.reflect.Field;
import java.util.Objects;

import unnamed.BannerPagerAdapter;
import unnamed.ZoomPageTransformer;
import unnamed.ChoicePresenter;
import unnamed.DurationScroller;
import unnamed.BookRepository;
import unnamed.RoundedCornerTransformation;
import unnamed.LoadMoreView;
import unnamed.LoadingDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * getP() and context are inherited from XFragment; every presenter call below casts getP() to
 * ChoicePresenter.
 */
public class ChoiceFragment extends XFragment {

    /**
     * Views for the four top-book slots, filled only by showTopBooks; slot one alone also shows an
     * introduction.
     */
    @BindView(R.id.iv_recommendBook)
    ImageView mmImageView1;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    @BindView(R.id.imageView2)
    ImageView mImageView2;
    @BindView(R.id.imageView3)
    ImageView mImageView3;
    @BindView(R.id.imageView4)
    ImageView mImageView4;
    @BindView(R.id.tv_author)
    TextView mTvAuthor1;
    @BindView(R.id.tv_author_2)
    TextView mTvAuthor2;
    @BindView(R.id.tv_author_3)
    TextView mTvAuthor3;
    @BindView(R.id.tv_author_4)
    TextView mTvAuthor4;
    @BindView(R.id.tv_book_name)
    TextView mTvBookName1;
    @BindView(R.id.tv_book_name_2)
    TextView mTvBookName2;
    @BindView(R.id.tv_book_name_3)
    TextView mTvBookName3;
    @BindView(R.id.tv_book_name_4)
    TextView mTvBookName4;
    @BindView(R.id.tv_introduction)
    TextView mTvIntroduction;

    /**
     * Content layouts for the two fixed "week" lists; femaleGrid's listener requests the value "2"
     * and maleGrid's requests "1".
     */
    @BindView(R.id.female_grid)
    XRecyclerContentLayout femaleGrid;
    @BindView(R.id.male_grid)
    XRecyclerContentLayout maleGrid;
    /**
     * Id of the first top book, set in showTopBooks and sent by onClick; null until the "day" list
     * has been shown.
     */
    private String book_id;

    /**
     * Ids for top-book slots two to four, with the same lifecycle as book_id.
     */
    private String bookId2;
    private String bookId3;
    private String bookId4;

    @BindView(R.id.tv_fam)
    TextView tvFam;
    @BindView(R.id.tv_guess)
    TextView tvGuess;
    @BindView(R.id.below)
    View below;
    /**
     * Created lazily by getDialog and set back to null by dismissDialog.
     */
    private LoadingDialog dialog;
    public LoadingDialog getDialog() {
        if (dialog == null) {
            dialog = LoadingDialog.create(getActivity());
            dialog.setCancelable(true);
        }
        return dialog;
    }

    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.ll_recommend)
    LinearLayout llRecommend;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.radio_button_one)
    RadioButton radioButtonOne;
    @BindView(R.id.radio_button_two)
    RadioButton radioButtonTwo;
    @BindView(R.id.radio_button_three)
    RadioButton radioButtonThree;
    @BindView(R.id.rl_banner)
    RelativeLayout mRlBanner;

    /**
     * Read from the "user" preferences in initData, "0" when none is stored; used by the "day" and
     * "rnd" requests and by the "see all" intent for the day list.
     */
    private String sex;
    private RecommendAdapter mainAdapter;
    private XRecyclerView femaleRecyclerView;
    private RecommendAdapter femaleAdapter;
    private RecommendAdapter maleAdapter;
    private XRecyclerView xRecyclerView;
    /**
     * Replaced with a new adapter each time showBanners gets a non-empty list.
     */
    BannerPagerAdapter bannerAdapter;

    /**
     * The casts of getP() to ChoicePresenter throughout this class rely on this returning a
     * ChoicePresenter.
     */
    @Override
    public Object newP() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Throws NullPointerException if the fragment has no activity; sex must be read here
        // before the requests and listeners below use it.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        sex = preferences.getString("sex", "0");
        // The adapters must exist before any show method writes results into them, so the
        // recyclers are set up before the requests are sent.
        initRecyclers();
        showDialog();
        init();
        ((ChoicePresenter) getP()).loadTicketList("day", sex, 0);
        ((ChoicePresenter) getP()).loadTicketList("week", "1", 0);
        ((ChoicePresenter) getP()).loadTicketList("week", "2", 0);
        ((ChoicePresenter) getP()).loadTicketList("rnd", sex, 0);
        ((ChoicePresenter) getP()).loadBanners();

        // swap the pager's scroller for one with a shorter page animation
        try {
            // The field is looked up by the name "mScroller"; if it is not found, or cannot be set,
            // the exception is only printed and the pager keeps its default scroller and page
            // animation.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager.getContext(), new AccelerateInterpolator());
            scroller.setDuration(150);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0 to 4 map onto three buttons, with 3 and 4 wrapping back to the first and
                // second; for example page 4 checks radio_button_two. Any other index leaves the
                // checked button as it was.
                switch (i) {
                    case 0:
                        radioGroup.check(R.id.radio_button_one);
                        break;
                    case 1:
                        radioGroup.check(R.id.radio_button_two);
                        break;
                    case 2:
                        radioGroup.check(R.id.radio_button_three);
                        break;
                    case 3:
                        radioGroup.check(R.id.radio_button_one);
                        break;
                    case 4:
                        radioGroup.check(R.id.radio_button_two);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // First post of the auto-advance chain, four seconds after setup.
        handler.postDelayed(bannerRunnable, 4000);
    }

    /**
     * Sets up the three lists the same way: adapter, refresh/load-more listener, vertical layout,
     * load-more footer, then the content layout's loading state.
     */
    private void initRecyclers() {

        mainAdapter = new RecommendAdapter(getActivity());
        xRecyclerView = xRecyclerContentLayout.getRecyclerView();
        xRecyclerView.setAdapter(mainAdapter);

        xRecyclerView.setOnRefreshAndLoadMoreListener(recyclerListener);
        xRecyclerView.onRefresh();
        xRecyclerView.verticalLayoutManager(getActivity());
        xRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
        xRecyclerView.setNestedScrollingEnabled(false);
        xRecyclerContentLayout.showLoading();

        femaleAdapter = new RecommendAdapter(getActivity());
        femaleRecyclerView = femaleGrid.getRecyclerView();
        femaleRecyclerView.setAdapter(femaleAdapter);

        femaleRecyclerView.setOnRefreshAndLoadMoreListener(weekTwoListener);
        femaleRecyclerView.onRefresh();
        femaleRecyclerView.verticalLayoutManager(getActivity());
        femaleRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
        femaleRecyclerView.setNestedScrollingEnabled(false);
        femaleGrid.showLoading();

        maleAdapter = new RecommendAdapter(getActivity());
        XRecyclerView maleRecyclerView = maleGrid.getRecyclerView();
        maleRecyclerView.setAdapter(maleAdapter);

        maleRecyclerView.setOnRefreshAndLoadMoreListener(weekOneListener);
        maleRecyclerView.onRefresh();
        maleRecyclerView.verticalLayoutManager(getActivity());
        maleRecyclerView.loadMoreFooterView(new LoadMoreView(getActivity()));
        maleRecyclerView.setNestedScrollingEnabled(false);
        maleGrid.showLoading();
    }

    /**
     * onRefresh always reloads page 0; onLoadMore passes the requested page number through unchanged. The other
     * two listeners follow the same pattern for the fixed "week" lists.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener recyclerListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("rnd", sex, 0);
        }

        @Override
        public void onLoadMore(int i) {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("rnd", sex, i);
        }
    };

    /**
     * Feeds the male grid; the value "1" is fixed rather than taken from sex.
     */
    XRecyclerView.OnRefreshAndLoadMoreListener weekOneListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "1", 0);
        }

        @Override
        public void onLoadMore(int i) {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "1", i);
        }
    };

    /**
     * Feeds the female grid with the fixed value "2".
     */
    XRecyclerView.OnRefreshAndLoadMoreListener weekTwoListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "2", 0);
        }

        @Override
        public void onLoadMore(int i) {
            ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "2", i);
        }
    };

    private void init() {
        // Registers a retry callback on the loading view through the Kotlin BookRepository
        // singleton; invoke only forwards to reload.
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, new Function0() {
            @Override
            public Object invoke() {
                return reload();
            }

            // Repeats the five requests made in initData, so a retry from the loading view reloads every
            // section, including the banners. The return value is always null.
            public Unit reload() {
                ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("day", sex, 0);
                ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "1", 0);
                ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("week", "2", 0);
                ((ChoicePresenter) ChoiceFragment.this.getP()).loadTicketList("rnd", sex, 0);
                ((ChoicePresenter) ChoiceFragment.this.getP()).loadBanners();
                return null;
            }
        });
    }

    /**
     * Hides the page and ends with the loading view visible in its no-network state, whether or
     * not it was visible before.
     */
    public void showNetError() {
        mScrollView.setVisibility(View.GONE);

        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_NO_NET);
    }

    /**
     * Receiving banners hides the loading view and reveals the page even when the list is empty;
     * an empty list only hides the banner block and the divider view below it.
     */
    public void showBanners(BannersBean object) {

        mLoadingView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);

        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ZoomPageTransformer());

        if (object.getData().isEmpty()) {
            mRlBanner.setVisibility(View.GONE);
            below.setVisibility(View.GONE);
        } else {
            mRlBanner.setVisibility(View.VISIBLE);
            below.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerPagerAdapter(getActivity(), object.getData());
            viewPager.setAdapter(bannerAdapter);
            // Opens on the second page, index 1, not the first.
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Created when the fragment is built, so bannerRunnable runs on the looper of that thread.
     */
    private Handler handler = new Handler();
    // advances the banner one page every four seconds
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward with a smooth scroll; the page listener in initData then
            // updates the radio buttons.
            int currentItem = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentItem + 1, true);
            // The runnable reposts itself, so the single post in initData starts a chain that runs until
            // onDestroy removes the pending callback.
            handler.postDelayed(bannerRunnable, 4000);
        }
    };

    @Override
    public void onDestroy() {
        // Removing the pending callback ends the repost chain; without it the runnable keeps
        // posting and moving viewPager after the fragment is destroyed.
        handler.removeCallbacks(bannerRunnable);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice;
    }

    public ChoicePresenter createPresenter() {
        return new ChoicePresenter();
    }

    /**
     * Search and the three "see all" views open other screens; the four top-book rows open the
     * detail screen with the id that showTopBooks stored for that slot.
     */
    @OnClick({R.id.rlSearch, R.id.tv_ticket_list_all, R.id.ll_recommend, R.id.ll2, R.id.ll3, R.id.ll4, R.id.tv_fam, R.id.tv_guess})
    public void onClick(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.rlSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            // Opens the full "day" list with the stored sex value, matching the first request in
            // initData.
            case R.id.tv_ticket_list_all:
                intent = new Intent();
                intent.setClass(Objects.requireNonNull(getActivity()), RecommendMoreActivity.class);
                intent.putExtra("sort", "day");
                intent.putExtra("sex", sex);
                startActivity(intent);
                break;

            case R.id.ll_recommend:
                // Each detail intent carries the id under the key "book_id" in its extras bundle.
                intent = new Intent(context, BookDetailActivity.class);
                bundle = new Bundle();
                bundle.putString("book_id", book_id);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.ll2:
                intent = new Intent(context, BookDetailActivity.class);
                bundle = new Bundle();
                bundle.putString("book_id", bookId2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll3:
                intent = new Intent(context, BookDetailActivity.class);
                bundle = new Bundle();
                bundle.putString("book_id", bookId3);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll4:
                intent = new Intent(context, BookDetailActivity.class);
                bundle = new Bundle();
                bundle.putString("book_id", bookId4);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // tv_fam and tv_guess open the "week" lists with "1" and "2", the same values the week
            // listeners request.
            case R.id.tv_fam:
                intent = new Intent();
                intent.setClass(Objects.requireNonNull(getActivity()), RecommendMoreActivity.class);
                intent.putExtra("sort", "week");
                intent.putExtra("sex", "1");
                startActivity(intent);
                break;
            case R.id.tv_guess:
                intent = new Intent();
                intent.setClass(Objects.requireNonNull(getActivity()), RecommendMoreActivity.class);
                intent.putExtra("sort", "week");
                intent.putExtra("sex", "2");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the dialog held in the field, creating one only if none exists.
     */
    public void showDialog() {
        getDialog().show();
    }

    /**
     * Does nothing when no dialog is held; clearing the field makes the next showDialog build a
     * fresh one.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showMainList(TicketListBookBean object, int page) {
        // Same page rule as the week lists: below 1 replaces, 1 and above appends.
        if (page >= 1) {
            mainAdapter.addData(object.getData());
        } else {
            mainAdapter.setData(object.getData());
        }
    }

    /**
     * Writes into femaleAdapter, the adapter of the grid whose listener requests "week" with "2".
     */
    public void showFemaleList(TicketListBookBean object, int page) {
        if (page >= 1) {
            femaleAdapter.addData(object.getData());
        } else {
            femaleAdapter.setData(object.getData());
        }
    }

    /**
     * Writes into maleAdapter, the adapter of the grid whose listener requests "week" with "1".
     */
    public void showMaleList(TicketListBookBean object, int page) {
        if (page >= 1) {
            maleAdapter.addData(object.getData());
        } else {
            maleAdapter.setData(object.getData());
        }
    }

    /**
     * Reads entries 0 to 3 without a size check, so a list with fewer than four books throws
     * IndexOutOfBoundsException partway through, after the earlier slots are filled. Each cover
     * loads with rounded corners and default_book as both placeholder and error image. The first
     * entry also fills the introduction, and each id is kept for onClick.
     */
    public void showTopBooks(TicketListBookBean object) {
        Glide.with(context).load(object.getData().get(0).getCover()).placeholder(R.drawable.default_book).bitmapTransform(new Transformation[]{new RoundedCornerTransformation(getActivity(), 4)}).error(R.drawable.default_book).into(mmImageView1);
        mTvAuthor1.setText(object.getData().get(0).getAuthor());
        mTvBookName1.setText(object.getData().get(0).getName());
        mTvIntroduction.setText(object.getData().get(0).getDescription());
        book_id = object.getData().get(0).getBook_main_id();

        Glide.with(context).load(object.getData().get(1).getCover()).placeholder(R.drawable.default_book).bitmapTransform(new Transformation[]{new RoundedCornerTransformation(getActivity(), 4)}).error(R.drawable.default_book).into(mImageView2);
        mTvAuthor2.setText(object.getData().get(1).getAuthor());
        mTvBookName2.setText(object.getData().get(1).getName());
        bookId2 = object.getData().get(1).getBook_main_id();

        Glide.with(context).load(object.getData().get(2).getCover()).placeholder(R.drawable.default_book).bitmapTransform(new Transformation[]{new RoundedCornerTransformation(getActivity(), 4)}).error(R.drawable.default_book).into(mImageView3);
        mTvAuthor3.setText(object.getData().get(2).getAuthor());
        mTvBookName3.setText(object.getData().get(2).getName());
        bookId3 = object.getData().get(2).getBook_main_id();

        Glide.with(context).load(object.getData().get(3).getCover()).placeholder(R.drawable.default_book).bitmapTransform(new Transformation[]{new RoundedCornerTransformation(getActivity(), 4)}).error(R.drawable.default_book).into(mImageView4);
        mTvAuthor4.setText(object.getData().get(3).getAuthor());
        mTvBookName4.setText(object.getData().get(3).getName());
        bookId4 = object.getData().get(3).getBook_main_id();
    }
}
