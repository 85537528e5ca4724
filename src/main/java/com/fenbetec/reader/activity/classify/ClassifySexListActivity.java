/*
 * Shows a paged, pull-to-refresh list of books for the category and sex passed in the starting
 * intent, with a two-tab drop-down menu that picks a sort key and a finish status. initData reads
 * the user id and token, builds the menu and the list, and requests page 0. Every later load (tab
 * choice, refresh, load more, retry from the loading view) calls loadClassifySexList with the
 * current key, status and page. Results arrive through showBooks, which appends them to the shared
 * data list that BookListAdapter renders. showNetError switches the loading view to its no-network
 * state.
 */
package com.fenbetec.reader.activity.classify;

import unnamed.StatusBarUtil;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.adapter.choice.RecommendMoreAdapter;
import com.fenbetec.reader.adapter.classify.ListDropDownAdapter;
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.fenbetec.reader.utils.DropDownMenu;
import com.fenbetec.reader.widget.LoadingState;
import com.fenbetec.reader.widget.XHLoadingView;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookRepository;
import unnamed.ClassifySexListPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.LoadingDialog;
import unnamed.RefreshListView;
import android.support.v4.content.ContextCompat;
import unnamed.RoundedCornerTransformation;

public class ClassifySexListActivity extends BaseActivity {

    @BindView(R.id.dropDownMenu)
    DropDownMenu mDropDownMenu;
    private String token;
    private String userId;
    /**
     * These are the tab titles, sort first and status second. A listener restores a title when the
     * first item of its panel is chosen.
     */
    private String[] sortTabTitles = {"時間", "完結"};
    private String sortField = "create_date ";
    /**
     * Despite the name, this holds the position of the chosen status item as a string: "0" for 完結
     * and "1" for 連載.
     */
    private String sortOrder = "0";
    @BindView(R.id.lv_loading)
    XHLoadingView mLoadingView;
    /**
     * These are the drop-down panels in tab order, paired with sortTabTitles by index in setup.
     */
    private List<View> popupViews = new ArrayList<>();
    private ListDropDownAdapter statusAdapter;
    private ListDropDownAdapter sortAdapter;
    /**
     * Each position maps to the key at the same position of sortKeys, so the two arrays must keep
     * the same length and order.
     */
    private String[] sortItems = {"時間", "好評", "推薦", "熱度"};
    private String[] statusItems = {"完結", "連載"};
    RefreshListView refreshListView;
    BookListAdapter bookAdapter;
    private String categoryName;
    private String sex;
    /**
     * For example, picking 好評 (position 1) sends "star".
     */
    String sortKeys[] = new String[]{"create_date", "star", "comment_num", "read_num"};
    /**
     * Holds the page of the last request. Every reload resets it to 0, and load more
     * pre-increments it, so the first load more asks for page 1.
     */
    private int pageIndex = 0;
    @BindView(R.id.tv_classify_mini)
    TextView tvClassifyMini;

    /**
     * This list is shared with BookListAdapter, whose constructor creates it. It stays null until
     * initDropDownMenu builds the adapter, so showBooks must not run before that.
     */
    private List<TicketListBookBean.DataBean> data;
    private RecommendMoreAdapter recommendAdapter;

    public Object newPresenter() {
        return createPresenter();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_classify_sex_list;
    }

    private LoadingDialog loadingDialog;
    @BindView(R.id.ll_back)
    LinearLayout llBack;


    /**
     * On refresh the list is emptied first, so the empty state appears only when the new page is
     * empty and no rows remain. For example, a load more that returns nothing while 20 rows are
     * listed hides the loading view and keeps the 20 rows.
     */
    public void showBooks(TicketListBookBean result, Boolean isRefresh) {
        refreshListView.onRefreshComplete();
        if (isRefresh) {
            bookAdapter.remove();
        }
        if (result.getData().isEmpty() && data.isEmpty()) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setState(LoadingState.STATE_EMPTY);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        // This always appends; replacing the rows relies on the remove above.
        bookAdapter.setList(result.getData());
    }

    public ClassifySexListPresenter createPresenter() {
        return new ClassifySexListPresenter();
    }

    /**
     * Nulling the dialog after dismiss makes repeated calls skip it, while hideLoading still runs
     * every time.
     */
    public void dismissLoadingDialog() {
        hideLoading();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        // Missing preferences fall back to user id "0" and an empty token.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userId = sp.getString("uuid", "0");
        token = sp.getString("token", "");
        String token = sp.getString("token", "");
        // This must run before the first load, because it creates bookAdapter and the data list
        // used by showBooks.
        initDropDownMenu();
        llBack.setOnClickListener(view -> finish());

        // categoryName and sex come from the launching intent and are sent unchanged with every
        // load.
        categoryName = getIntent().getStringExtra("categoryName");
        tvClassifyMini.setText(categoryName);
        sex = getIntent().getStringExtra("sex");
        recommendAdapter = new RecommendMoreAdapter(context, userId, token);
        // The loading view's retry callback is bound before page 0 is requested with the default
        // key and status "0".
        init();
        ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId,sex,categoryName,"create_date ","0",0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a second press leaves the activity.
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the sort and status panels, the refresh list and its adapter, and hands them to
     * mDropDownMenu. The panels are added to popupViews in the same order as sortTabTitles.
     */
    private void initDropDownMenu() {
        final ListView sortView = new ListView(this);
        sortView.setDividerHeight(0);
        sortAdapter = new ListDropDownAdapter(this, Arrays.asList(sortItems));
        sortView.setAdapter(sortAdapter);

        final ListView statusView = new ListView(this);
        statusView.setDividerHeight(0);
        statusAdapter = new ListDropDownAdapter(this, Arrays.asList(statusItems));
        statusView.setAdapter(statusAdapter);

        //init popupViews
        popupViews.add(sortView);
        popupViews.add(statusView);

        // Picking a sort item stores its key, empties the list and restarts at page 0, keeping the
        // current status.
        sortView.setOnItemClickListener((parent, view, position, id) -> {
            sortAdapter.setCheckItem(position);
            // Position 0 restores the tab's title; any other position shows the chosen label.
            mDropDownMenu.setTabText(position == 0 ? sortTabTitles[0] : sortItems[position]);
            mDropDownMenu.closeMenu();
            sortField = sortKeys[position];
            bookAdapter.remove();
            pageIndex = 0;
            ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId, sex, categoryName, sortKeys[position], sortOrder, 0);
        });
        // Picking a status item stores its position as sortOrder, empties the list and restarts at
        // page 0, keeping the current sort key.
        statusView.setOnItemClickListener((parent, view, position, id) -> {
            statusAdapter.setCheckItem(position);
            mDropDownMenu.setTabText(position == 0 ? sortTabTitles[1] : statusItems[position]);
            mDropDownMenu.closeMenu();
            sortOrder = position + "";
            bookAdapter.remove();
            pageIndex = 0;
            ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId, sex, categoryName, sortField, position + "", 0);
        });

        //init listView
        refreshListView = new RefreshListView(this);
        refreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bookAdapter = new BookListAdapter(this);
        refreshListView.setAdapter(bookAdapter);
        mDropDownMenu.setup(Arrays.asList(sortTabTitles), popupViews, refreshListView);
        // Refresh and load more both keep the current key and status and differ only in the page
        // they request.
        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting paging here makes the next load more ask for page 1. The rows
                // themselves are not cleared in this method.
                pageIndex = 0;
                ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId, sex, categoryName, sortField, sortOrder, 0);
            }

            // The pre-increment advances pageIndex before the request is sent, whatever the
            // response turns out to be.
            @Override
            public void onLoadMore() {
                ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId, sex, categoryName, sortField, sortOrder, ++pageIndex);
            }
        });
    }
    /**
     * Whatever the view showed before, it ends visible in its no-network state.
     */
    public void showNetError() {
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setState(LoadingState.STATE_NO_NET);
    }

    private void init() {
        // The repository receives a callback that reloads page 0 with the current key and status.
        // It returns null because its interface has a return value.
        BookRepository.INSTANCE.bindLoadingView(mLoadingView, () -> {
            pageIndex = 0;
            ((ClassifySexListPresenter) getPresenter()).loadClassifySexList(userId, sex, categoryName, sortField, sortOrder, 0);
            return null;
        });

    }

    /**
     * The holder is filled by ButterKnife.bind from a recommend_more_item row and kept in the
     * row's tag, so recycled rows skip the id lookups.
     */
    static class ViewHolder {
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.nick_name)
        TextView mNickName;
        @BindView(R.id.newest_chapter)
        TextView newest;
        @BindView(R.id.tv_state)
        TextView mState;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.add_case)
        TextView mAddCase;
        @BindView(R.id.introduction)
        TextView mIntroduction;
        @BindView(R.id.itemView)
        LinearLayout itemView;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * setList appends and redraws. remove clears and redraws.
     */
    class BookListAdapter extends BaseAdapter {

        private Context mContext;

        BookListAdapter(Context context) {
            mContext = context;
            // This replaces the activity's data with a fresh empty list, so building a second
            // adapter would drop the rows held by the first.
            data = new ArrayList<>();
        }

        public void setList(List<TicketListBookBean.DataBean> list) {
            data.addAll(list);
            notifyDataSetChanged();
        }

        public void remove() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they shift whenever the list is cleared or refilled.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder in its tag; otherwise a new row is inflated and its
            // holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_more_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Loads the cover with RoundedCornerTransformation given 4, and shows default_book
            // while loading and on failure.
            Glide.with(context).load(data.get(position).getCover())
                    .placeholder(R.drawable.default_book).transform(new BitmapTransformation[]{new RoundedCornerTransformation(ClassifySexListActivity.this,4)})
                    .error(R.drawable.default_book).into(holder.mCover);
            holder.newest.setText(data.get(position).getLast_update_content());
            // finish_type "1" marks an ongoing book (連載中); any other value is shown as finished
            // (已完結).
            if (data.get(position).getFinish_type().equals("1")) {
                holder.mState.setText("連載中");
                holder.mState.setTextColor(Color.parseColor("#408290"));
                holder.mState.setBackgroundResource(R.drawable.tv_classify);
            } else {
                holder.mState.setText("已完結");
                holder.mState.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                holder.mState.setBackgroundResource(R.drawable.tv_classify_per);
            }

            holder.mNickName.setText(data.get(position).getName());
            holder.mAuthor.setText(data.get(position).getAuthor());
            holder.mIntroduction.setText(data.get(position).getDescription());
            // A shelf flag of "1" shows the already-added label. The button's click below does not
            // change this text itself; it changes only when the row is bound again.
            if (data.get(position).getIs_exsit_book_shelf().equals("1")) {
                holder.mAddCase.setText(getString(R.string.already_added));
                holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape_2);
            } else {
                holder.mAddCase.setText(getString(R.string.book_read_join_the_book_shelf));
                holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape);
            }
            // Listeners are set on every bind, so a recycled row acts on its current position
            // rather than the one it was first made for.
            holder.mAddCase.setOnClickListener(view -> {
                TicketListBookBean.DataBean book = data.get(position);
                BookRepository.INSTANCE.addTicketBook(book);
            });
            holder.itemView.setOnClickListener(view -> {
                // Opens BookDetailActivity with the book's main id under the "book_id" key.
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("book_id", data.get(position).getBook_main_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            });
            return convertView;
        }
    }
}
