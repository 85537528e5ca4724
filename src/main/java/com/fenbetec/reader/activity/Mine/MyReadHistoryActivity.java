/*
 * Shows the stored reading history in a swipeable list, reversed from the stored order, and lets
 * the user delete single entries or clear everything. initData loads the histories from
 * BrowserHistoryManager, reverses them, sets up a right-hand swipe menu and pull-to-refresh, then
 * calls reloadData to hand the list to the adapter. A swipe delete removes the entry from list and
 * from the adapter, then rewrites storage by clearing it and inserting the remaining list. The
 * setting button clears list, the adapter and storage together and shows the empty state. list is
 * the single in-memory copy that all these paths change.
 */
package com.fenbetec.reader.activity.Mine;

import unnamed.StatusBarUtil;
import unnamed.AppLogger;
import android.support.v4.content.ContextCompat;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.adapter.Mine.MyReadHistoryAdapter;
import com.fenbetec.reader.bean.browser.borwserHistory;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Collections;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookRepository;
import unnamed.BrowserHistoryManager;
import android.support.v4.content.ContextCompat;
import unnamed.MyReadHistoryPresenter;
import unnamed.SpaceItemDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

public class MyReadHistoryActivity extends BaseActivity {


    @BindView(R.id.bookcase_Swipe)
    SwipeMenuRecyclerView bookcaseSwipe;
    private List<borwserHistory> list;
    private MyReadHistoryAdapter adapter;
    /**
     * Each swipe delete appends every remaining entry's toString plus a comma. The shown code
     * never empties it, so its text grows across deletes and is only copied to serializedHistory
     * for logging.
     */
    private StringBuffer historyBuffer = new StringBuffer();
    private String serializedHistory;
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds a new MyReadHistoryPresenter through createPresenter on each call.
     */
    public Object providePresenter() {
        return createPresenter();
    }

    /**
     * Click handler for the back and setting views wired by the view binding, told apart by view
     * ID. For setting, the in-memory list, the adapter rows and the stored history are all
     * cleared, then the loading view is shown in its empty state.
     */
    @OnClick({R.id.back, R.id.setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting:
                list.clear();
                adapter.clearData();
                BrowserHistoryManager.clearHistory(MyReadHistoryActivity.this);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setState(LoadingState.STATE_EMPTY);
                break;
        }
    }

    private void init() {
        // Registers mLoadingView with the shared BookRepository instance, passing null as the
        // second argument. It runs once from initData, before the list is loaded.
        BookRepository.instance.bindLoadingView(mLoadingView, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.titleBar));
        //初始化loading
        init();
        list = BrowserHistoryManager.findHistories(this);
        // Reverses in place, so the list the adapter later receives, and the one the delete
        // handler indexes into, is in reversed stored order.
        Collections.reverse(list);
        // The empty state appears only for a null result. An empty list still hides the loading
        // view.
        if (list == null){
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        }else {
            mLoadingView.setVisibility(View.GONE);
        }


        for (int i = 0 ; i < list.size() ; i++){
            AppLogger.logError("MyReadHistoryActivity","databefore="+list.get(i).getBookName(), null);
        }

        adapter = new MyReadHistoryAdapter(this);
        bookcaseSwipe.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bookcaseSwipe.addItemDecoration(new SpaceItemDecoration(30));
        // Every row gets the same single item on its right-hand swipe menu: deleteItem, with white
        // text on the rectangle_9 background, as wide as its text and as tall as the row.
        bookcaseSwipe.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyReadHistoryActivity.this)
                        .setBackground(R.drawable.rectangle_9)
                        .setText("\u522a\u9664")
                        .setTextColor(Color.WHITE)
                        .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });
        // The adapter position picks the entry to drop from both list and the adapter, which keeps
        // the two aligned. Storage is then rebuilt by clearing all histories and inserting what is
        // left of list. With three rows, swiping the second removes index 1 and writes the two
        // remaining entries back.
        bookcaseSwipe.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu closes before the row is removed.
                menuBridge.closeMenu();
                int adapterPosition = menuBridge.getAdapterPosition();
                int position = menuBridge.getPosition();
                list.remove(adapterPosition);
                for (int i = 0; i < list.size(); i++) {
                    historyBuffer.append(list.get(i)).append(",");
                }
                serializedHistory = historyBuffer.toString();
                AppLogger.logError("MyReadHistoryActivity","databeafter="+serializedHistory, null);
                adapter.removeItem(adapterPosition);
                BrowserHistoryManager.clearHistory(MyReadHistoryActivity.this);
                BrowserHistoryManager.insertHistories(MyReadHistoryActivity.this, list);
            }
        });
        bookcaseSwipe.setAdapter(adapter);
        // A pull only re-shows the in-memory list; it does not read storage again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
       reloadData();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_read_history;
    }

    /**
     * 创建Presenter
     */
    public MyReadHistoryPresenter createPresenter() {
        return new MyReadHistoryPresenter();
    }

    /**
     * Replaces the adapter's rows with list and stops the refresh spinner. Because it uses only
     * list, it reflects every earlier delete or clear made in this activity.
     */
    public void reloadData(){
        //写入数据
        adapter.clearData();
        adapter.setData(list);
        swipeRefreshLayout.setRefreshing(false);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
