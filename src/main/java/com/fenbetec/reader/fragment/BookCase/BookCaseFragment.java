/*
 * Hosts the bookcase screen: a two-page pager holding a BookCaseListFragment and a LoadFragment,
 * kept in step with a segmented tab bar, plus a header with history, search and menu buttons.
 * initData fills the page list before attaching the adapter and wires the tab and pager listeners
 * to mirror each other. Pressing the menu image dims the window and shows a drop-down popup. The
 * popup's ViewHolder routes each entry to an activity, a view launcher, a share dialog or a
 * language switch, then dismisses the popup through the shared popupWindow field.
 */
package com.fenbetec.reader.fragment.BookCase;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XFragment;

import com.assistne.icondottextview.IconDotTextView;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.LoadActivity;
import com.fenbetec.reader.activity.Mine.MyReadHistoryActivity;
import com.fenbetec.reader.activity.SearchActivity;
import com.fenbetec.reader.activity.menu.FileSystemActivity;
import com.fenbetec.reader.activity.menu.WifiBookActivity;
import com.fenbetec.reader.activity.setting.SettingActivity;
import com.sunfusheng.marqueeview.MarqueeView;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import unnamed.AppBootstrap;
import unnamed.AppDialogs;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.BookCasePresenter;
import unnamed.ReadPreferences;
import unnamed.VisibilityHolder;
import android.support.v4.app.FragmentManager;
import unnamed.EventBus;
import org.fennorel.cm.WinActivity;
import unnamed.SiteTabView;
import unnamed.BookKindView;
import unnamed.BookTabView;

public class BookCaseFragment extends XFragment {


    @BindView(R.id.top_img)
    IconDotTextView topImg;
    @BindView(R.id.top_right_txt)
    TextView topRightTxt;
    @BindView(R.id.top_right_img)
    ImageView topRightImg;
    @BindView(R.id.top_img_right)
    IconDotTextView getTopRightImg;
    @BindView(R.id.tabLayout)
    SegmentTabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.notice)
    LinearLayout notice;
    /**
     * These hold the resources' metrics and live configuration, and are set only while a language
     * switch rewrites the locale.
     */
    DisplayMetrics displayMetrics;
    Configuration configuration;
    /**
     * Default instances. initData replaces them with any of the same types found in the child
     * fragment manager.
     */
    private BookCaseListFragment listFragment = new BookCaseListFragment();
    private LoadFragment loadFragment = new LoadFragment();
    /**
     * Pages by position. The adapter reads both its count and its items from this list, so it is
     * filled once in initData, before setAdapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Loaded in initData and shared by the tab bar and getPageTitle, which both index it by page
     * position.
     */
    private String[] tabTitles;
    /**
     * Replaced on each showPopupWindow call. ViewHolder.onClick dismisses it, and menu entries can
     * only be clicked after the popup is shown, so the field is non-null there.
     */
    private PopupWindow popupWindow;
    /**
     * Nothing in this class sets it to true, so the feedback dot starts hidden in each new popup.
     */
    private boolean dotVisible = false;

    @Override
    public Object newP() {
        return newPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tabTitles = getResources().getStringArray(R.array.bookCase_fragment);
        // This listener is set directly with a lambda rather than through the binding class; it
        // opens NoticeActivity.
        notice.setOnClickListener(v -> startActivity(new Intent(getActivity(), com.fenbetec.reader.activity.detail.NoticeActivity.class)));
        // Both pages must be in the list before setAdapter, because the adapter's count is the
        // list size. Page 0 is listFragment and page 1 is loadFragment, the restored ones on a
        // remade screen, as the pager shows those.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof BookCaseListFragment) listFragment = (BookCaseListFragment) restored;
            if (restored instanceof LoadFragment) loadFragment = (LoadFragment) restored;
        }
        fragments.add(listFragment);
        fragments.add(loadFragment);
        mViewPager.setAdapter(new BookCasePagerAdapter(getChildFragmentManager()));
        // Titles and pages are matched by index. The string array needs at least as many entries
        // as fragments, or getPageTitle throws ArrayIndexOutOfBoundsException.
        mTabLayout.setTabData(tabTitles);
        // Tab taps move the pager and page swipes move the tab. Both therefore stay on the same
        // index whichever one the user touches.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }
        });
        // The header starts in normal mode: the text button, labelled with the complete string, is
        // hidden and the menu image is shown.
        topRightTxt.setVisibility(View.GONE);
        topRightTxt.setText(R.string.complete);
        topRightImg.setVisibility(View.VISIBLE);
    }

    /**
     * Dims the host window to alpha 0.3, inflates the menu layout and shows it below topRightImg;
     * the dismiss listener sets alpha back to 1. It needs an attached activity, because
     * requireNonNull throws NullPointerException otherwise.
     */
    private void showPopupWindow() {
        // Dim the window while the popup menu is shown
        WindowManager.LayoutParams params =
                Objects.requireNonNull(getActivity()).getWindow().getAttributes();
        params.alpha = 0.3f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);

        View view = View.inflate(getActivity(), R.layout.bookecase_popwindow, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , true);
        popupWindow.setFocusable(true);
        // Binding through ButterKnife wires every menu entry's click to ViewHolder.onClick and
        // fills its fields. The dot state is set before show, so it is already right when the
        // popup first draws.
        ViewHolder holder = new ViewHolder(view);
        holder.dotFeedback.setDotVisibility(dotVisible);

        popupWindow.setOutsideTouchable(true);
        // On older platform versions, setOutsideTouchable dismisses on outside taps only when a
        // background drawable is present, so a fully transparent one is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAsDropDown(topRightImg, Gravity.BOTTOM, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The attributes are read again so that only alpha changes and the other window
                // fields stay as they are.
                WindowManager.LayoutParams params =
                        getActivity().getWindow().getAttributes();
                params.alpha = 1;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Forwards the flag to the shelf list page held in listFragment.
     */
    public void setShowCheckBox(boolean isShow) {
        if (isShow) {
            listFragment.setShowCheckBox(true);
        } else {
            listFragment.setShowCheckBox(false);
        }

    }

    /**
     * Opens AppDialogs.shareApp with the fragment's context.
     */
    private void showManager() {
        AppDialogs.INSTANCE.shareApp(context);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_case;
    }

    public BookCasePresenter newPresenter() {
        return new BookCasePresenter();
    }

    /**
     * History and search start their activities only when AppBootstrap.redirectIfInactive returns
     * false. The menu image shows the popup.
     */
    @OnClick({R.id.top_img, R.id.top_right_txt, R.id.top_right_img, R.id.search, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_img:
                if (!AppBootstrap.INSTANCE.redirectIfInactive(context)) startActivity(new Intent(getActivity(), MyReadHistoryActivity.class));
                break;
            case R.id.top_right_img:
                showPopupWindow();
                break;
            case R.id.search:
                if (!AppBootstrap.INSTANCE.redirectIfInactive(context)) startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Bound to frame_normal with an empty body. Attaching the listener still makes the frame
     * clickable, so taps on it are handled there.
     */
    @OnClick(R.id.frame_normal)
    public void onViewClicked() {
    }

    /**
     * Serves pages from the shared fragments list and titles from tabTitles, by the same index.
     */
    class BookCasePagerAdapter extends FragmentPagerAdapter {

        BookCasePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
         * yet, and otherwise reattaches the existing one. That is why initData puts restored
         * instances into the list.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Binds one shown popup's views. As an inner class it reaches the fragment's popupWindow,
     * context and activity.
     */
    class ViewHolder {
        @BindView(R.id.tv_show_mode)
        LinearLayout tvShowMode;
        @BindView(R.id.tv_edit)
        RelativeLayout tvEdit;
        @BindView(R.id.tv_manager)
        LinearLayout tvManager;
        @BindView(R.id.tv_wifi)
        LinearLayout tvWifi;
        @BindView(R.id.tv_mode)
        TextView tvMode;
        @BindView(R.id.dot_feedback)
        IconDotTextView dotFeedback;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Each branch starts its action, then falls to the dismiss at the end. The language branch
         * dismisses and returns by itself.
         */
        @OnClick({R.id.tv_show_mode, R.id.tv_wifi, R.id.tv_language, R.id.tv_setting, R.id.tv_local, R.id.tv_download, R.id.tv_edit, R.id.tv_manager, R.id.tv_sites, R.id.tv_kinds, R.id.tv_ranks})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_show_mode:
                    ((MainActivity) Objects.requireNonNull(getActivity())).refreshNightMode();
                    break;
                case R.id.tv_edit:
                    AppBootstrap.INSTANCE.showPromo(context);
                    break;
                case R.id.tv_download:
                    startActivity(new Intent(getContext(), LoadActivity.class));
                    break;
                case R.id.tv_setting:
                    startActivity(new Intent(getContext(), SettingActivity.class));
                    break;
                case R.id.tv_manager:
                    showManager();
                    break;
                case R.id.tv_local:
                    startActivity(new Intent(getContext(), FileSystemActivity.class));
                    break;
                case R.id.tv_wifi:
                    startActivity(new Intent(getContext(), WifiBookActivity.class));
                    break;
                case R.id.tv_sites:
                    // The three catalogue entries launch through WinActivity.Launcher with a fixed
                    // label and a new view built on the host activity, passing true as the second
                    // argument.
                    WinActivity.Launcher.startView(getActivity(), "網站書城", new SiteTabView(getActivity(), true));
                    break;
                case R.id.tv_kinds:
                    WinActivity.Launcher.startView(getActivity(), "分類找書", new BookKindView(getActivity(), true));
                    break;
                case R.id.tv_ranks:
                    WinActivity.Launcher.startView(getActivity(), "排行榜", new BookTabView(getActivity(), true));
                    break;
                case R.id.tv_language:
                    // Toggle between simplified and traditional Chinese, then restart MainActivity
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // With the stored value "traditional", the locale becomes Locale.CHINA and
                    // "simple" is saved. With "simple", it becomes Locale.TAIWAN and "traditional"
                    // is saved. Any other value only dismisses the popup. The posted
                    // VisibilityHolder carries true only when switching to traditional.
                    switch (ReadPreferences.getInstance().getLanguage()) {
                        case "traditional":
                        EventBus.getDefault().post(new VisibilityHolder(false));
                        displayMetrics = getResources().getDisplayMetrics();
                        configuration = getResources().getConfiguration();
                        // Writing the locale into the live configuration and calling
                        // updateConfiguration changes which resources load from now on. The
                        // restart that follows rebuilds the screens with them.
                        configuration.locale = Locale.CHINA;
                        getResources().updateConfiguration(configuration, displayMetrics);
                        ReadPreferences.getInstance().setLanguage("simple");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity
                        // starts as the only activity.
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                        popupWindow.dismiss();
                        return;
                        case "simple":
                        EventBus.getDefault().post(new VisibilityHolder(true));
                        displayMetrics = getResources().getDisplayMetrics();
                        configuration = getResources().getConfiguration();
                        configuration.locale = Locale.TAIWAN;
                        getResources().updateConfiguration(configuration, displayMetrics);
                        ReadPreferences.getInstance().setLanguage("traditional");
                        Objects.requireNonNull(getActivity()).startActivity(intent);
                        popupWindow.dismiss();
                        return;
                        default:
                        popupWindow.dismiss();
                        return;
                    }
                default:
                    break;
            }
            // Reached by every branch except the language one, which returns after its own
            // dismiss.
            popupWindow.dismiss();
        }
    }
}
