/*
 * Lets the user pick local text files from two pages, a file list and a directory browser, and add
 * them to the bookshelf or delete them. initViewPager builds or restores both page fragments and
 * the pager, and bindListeners then wires the controls and each fragment's selection callback, so
 * it must run second. currentFragment tracks the page on screen, and every button acts on it.
 * After each change the two update methods recompute labels, enabled flags and the select-all box
 * from that fragment's counts.
 */
package com.fenbetec.reader.activity.menu;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;

import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.fragment.LocalFile.BaseFileFragment;
import com.fenbetec.reader.fragment.LocalFile.FileCategoryFragment;
import com.fenbetec.reader.fragment.LocalFile.LocalBookFragment;
import com.v3reader.book.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import unnamed.BaseActivity;
import unnamed.BookCollectionStore;
import unnamed.EventBus;
import android.support.v4.app.FragmentManager;
import unnamed.LocalBooksChangedEvent;
import android.support.v4.content.ContextCompat;
import unnamed.ToastUtil;
import android.support.v4.app.FragmentPagerAdapter;

////////本機匯入
public class FileSystemActivity extends BaseActivity {
    @BindView(R.id.file_system_cb_selected_all)
    CheckBox mCbSelectAll;
    @BindView(R.id.file_system_btn_delete)
    Button mBtnDelete;
    @BindView(R.id.file_system_btn_add_book)
    Button mBtnAddBook;
    @BindView(R.id.tab_vp)
    ViewPager mVp;
    @BindView(R.id.tab_tl_indicator)
    TabLayout mTlIndicator;
    @BindView(R.id.toolbar)
    Toolbar mCommonToolbar;
    private LocalBookFragment localBookFragment;
    private FileCategoryFragment fileCategoryFragment;
    private List<BaseFileFragment> fragmentList = new ArrayList<>();
    /**
     * Page titles, indexed by the same positions as fragmentList; checkFragmentsAndTitles requires
     * both to have the same length.
     */
    private String[] titleList = new String[]{"檔案", "目錄"};
    /**
     * Starts null and is set at the end of bindListeners. The update methods dereference it, so
     * they must not run before then.
     */
    private BaseFileFragment currentFragment;
    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    protected boolean useDefaultStatusBar() {
        return false;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_file_system;
    }
    /**
     * 把一組File轉成書籍並加入書架，返回轉好的書籍
     */
    private List<Recommend.RecommendBooks> convertToBooks(List<File> fileList) {
        // Files that no longer exist are skipped, so the result can be shorter than the input; an
        // empty input yields an empty list.
        List<Recommend.RecommendBooks> books = new ArrayList<>(fileList.size());

        Recommend.RecommendBooks book;
        for (File file : fileList) {
            if (file.exists()) {
                book = new Recommend.RecommendBooks();
                book._id = file.getAbsolutePath();
                // Every ".txt" occurrence is removed, not only a trailing one: "novel.txt" becomes
                // "novel", and "a.txt.b" becomes "a.b".
                book.title = file.getName().replace(".txt", "");
                book.author = "";
                book.shortIntro = "無";
                book.isFromSD = true;
                book.lastChapter = "尚未閱讀";
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                book.updated = sdf.format(now);
                books.add(book);

                // Each book goes into the shelf store as it is built; the caller uses the returned
                // list only for the count in its toast.
                BookCollectionStore.getInstance().addBook(book);
            }
        }

        return books;
    }
    /**
     * 更新管理类状态
     */
    private void updateSelectionState() {
        // Example with 3 files: 0 selected disables both buttons and clears select-all. 2 selected
        // shows the count, enables the buttons and unchecks select-all if it was on. 3 selected
        // marks the fragment as fully checked. The fragment's isChecked flag is what gets copied
        // into the checkbox.
        if (currentFragment.getSelectedCount() == 0) {
            mBtnAddBook.setText(getString(R.string.nb_file_add_shelf));

            setActionButtonsEnabled(false);
            if (mCbSelectAll.isChecked()) {
                currentFragment.setChecked(false);
                mCbSelectAll.setChecked(currentFragment.isChecked());
            }
        } else {
            mBtnAddBook.setText(getString(R.string.nb_file_add_shelves, currentFragment.getSelectedCount()));

            setActionButtonsEnabled(true);
            if (currentFragment.getSelectedCount() == currentFragment.getFileCount()) {
                currentFragment.setChecked(true);
                mCbSelectAll.setChecked(currentFragment.isChecked());

            } else {
                if (currentFragment.isChecked()) {
                    currentFragment.setChecked(false);
                    mCbSelectAll.setChecked(currentFragment.isChecked());
                }

            }
        }

        if (currentFragment.isChecked()) {
            mCbSelectAll.setText("取消");

        } else {
            mCbSelectAll.setText("全選");
        }
    }

    /**
     * 设置ActionButtons是否可用
     */
    private void setActionButtonsEnabled(boolean enabled) {
        mBtnDelete.setEnabled(enabled);
        mBtnDelete.setClickable(enabled);
        mBtnAddBook.setEnabled(enabled);
        mBtnAddBook.setClickable(enabled);
    }

    /**
     * 更新所有管理状态
     */
    private void updateSelectAllState() {
        // The select-all box is disabled on a page with no files, so it can't be toggled when
        // there is nothing to select.
        if (currentFragment.getFileCount() > 0) {
            mCbSelectAll.setClickable(true);
            mCbSelectAll.setEnabled(true);

        } else {
            mCbSelectAll.setClickable(false);
            mCbSelectAll.setEnabled(false);
        }
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this,
                R.color.nor1));
        mCommonToolbar.setTitle("本機匯入");
        mCommonToolbar.setNavigationIcon(R.drawable.fanhui_bai);
        setSupportActionBar(mCommonToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        mCommonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initViewPager must come first, because bindListeners registers callbacks on the two
        // fragment fields it assigns.
        initViewPager();
        bindListeners();
    }

    private void initViewPager() {
        // After recreation the fragment manager has restored the pages, so those are reused.
        Fragment restoredLocal = findPagerFragment(0);
        Fragment restoredCategory = findPagerFragment(1);
        localBookFragment = restoredLocal instanceof LocalBookFragment
                ? (LocalBookFragment) restoredLocal : new LocalBookFragment();
        fileCategoryFragment = restoredCategory instanceof FileCategoryFragment
                ? (FileCategoryFragment) restoredCategory : new FileCategoryFragment();

        fragmentList.add(localBookFragment);
        fragmentList.add(fileCategoryFragment);
        checkFragmentsAndTitles();

        FileSystemPagerAdapter pagerAdapter = new FileSystemPagerAdapter(getSupportFragmentManager());
        mVp.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two pages, so both pages stay attached as the user swipes.
        mVp.setOffscreenPageLimit(3);
        mTlIndicator.setupWithViewPager(mVp);
    }

    private Fragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags its pages with the pager id and the item id.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mVp.getId() + ":" + position);
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment with the page's tag is already in
     * the manager, which is why initViewPager reuses restored ones.
     */
    class FileSystemPagerAdapter extends FragmentPagerAdapter {
        FileSystemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }
    }

    /**
     * getPageTitle indexes titleList with the same positions that getItem uses on fragmentList, so
     * this check throws at setup instead of on a later tab lookup.
     */
    private void checkFragmentsAndTitles() {
        if (fragmentList == null || titleList == null) {
            throw new IllegalArgumentException("fragmentList or titleList doesn't have null");
        }
        if (fragmentList.size() != titleList.length) {
            throw new IllegalArgumentException("fragment and title size must equal");
        }
    }

    private void bindListeners() {
        mCbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked is already the
                // new state: true selects every file on the current page, and false clears them.
                boolean ifAll = mCbSelectAll.isChecked();
                currentFragment.applyChecked(ifAll);
                updateSelectionState();
            }
        });

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the file list and any other index the directory page, matching the
                // order in which fragmentList was filled.
                if (i == 0) {
                    currentFragment = localBookFragment;
                } else {
                    currentFragment = fileCategoryFragment;
                }
                updateSelectionState();
                updateSelectAllState();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mBtnAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected files become shelf books, then the selection is cleared and the
                // controls are refreshed. The toast count excludes files that no longer exist.
                // Subscribers are then notified through EventBus that local books changed.
                List<File> files = currentFragment.getSelectedFiles();
                List<Recommend.RecommendBooks> books = convertToBooks(files);
                currentFragment.applyChecked(false);
                updateSelectionState();
                updateSelectAllState();
                ToastUtil.showShortText(getResources().getString(R.string.nb_file_add_succeed,books.size()));

                EventBus.getDefault().post(new LocalBooksChangedEvent());
            }
        });
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示提示窗
                new AlertDialog.Builder(FileSystemActivity.this)
                        .setTitle("刪除檔案")
                        .setMessage("確定刪除檔案嗎?")
                        .setPositiveButton(getResources().getString(R.string.nb_common_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion acts on the page on screen when the dialog is
                                // confirmed. The cancel button has no listener and only closes the
                                // dialog.
                                currentFragment.deleteSelected();
                                ToastUtil.showShortText("刪除檔案成功");
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.nb_common_cancel), null)
                        .show();
            }
        });
        localBookFragment.setSelectionListener(fragmentCallback);
        fileCategoryFragment.setSelectionListener(fragmentCallback);
        // onPageSelected is not fired for the initial page, so the first page is chosen here
        // explicitly.
        currentFragment = localBookFragment;
    }

    /**
     * Shared by both fragments, and created as a field initializer so it exists before
     * bindListeners passes it on. onCheckedChanged ignores its argument and recomputes state from
     * counts. onDataChanged clears the current page's selection before refreshing.
     */
    private BaseFileFragment.SelectionListener fragmentCallback = new BaseFileFragment.SelectionListener() {
        @Override
        public void onCheckedChanged(boolean ifAll) {
            updateSelectionState();
        }

        @Override
        public void onDataChanged() {
            currentFragment.applyChecked(false);
            updateSelectionState();
            updateSelectAllState();
        }
    };
}
