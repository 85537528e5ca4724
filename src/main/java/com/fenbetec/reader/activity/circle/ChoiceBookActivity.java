/*
 * Lets the user pick books from their bookshelf or from a keyword search, then posts the picks as
 * an event. initData reads stored credentials, sets up the paged search-result list and the
 * bookshelf list, builds the suggestion popup and requests the bookshelf. Typing sends suggestion
 * requests, which are answered through showSearchSuggestions. A search tap or a suggestion tap
 * hides the bookshelf, shows the result list and requests start 0, which is answered through
 * showSearchResult. The finish button gathers both adapters' selections into selectedBooks and
 * posts a BookListEvent before closing.
 */
package com.fenbetec.reader.activity.circle;

import unnamed.StatusBarUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.adapter.CircleOfBook.BookshelfShowAdapter;
import com.fenbetec.reader.adapter.CircleOfBook.SearchResultAdapter;
import com.fenbetec.reader.bean.ArticleDetailBean;
import com.fenbetec.reader.bean.KeyWordBean;
import com.fenbetec.reader.bean.booklist.BookListBean;
import com.fenbetec.reader.bean.rank.RankTypeListBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookListEvent;
import unnamed.ChoiceBookPresenter;
import unnamed.LoadMoreView;
import unnamed.StringUtil;
import android.support.v4.content.ContextCompat;
import unnamed.EventBus;

public class ChoiceBookActivity extends BaseActivity{

  @BindView(R.id.xRecyclerContentLayout_bookshelf)
  XRecyclerContentLayout mXRecyclerContentLayoutBookshelf;
  @BindView(R.id.xRecyclerContentLayout_searchResult)
  XRecyclerContentLayout mXRecyclerContentLayoutSearchResult;
  @BindView(R.id.ivSearchSug)
  ImageView ivSearchSug;
  @BindView(R.id.edit_search)
  EditText editSearch;
  @BindView(R.id.tvFinish)
  TextView tvFinish;
  /**
   * The list inside the suggestion popup; initPopupWindow creates it, and initData calls that
   * before the text listener is added.
   */
  private ListView mListView;
  /**
   * The input text with single quotes removed, set in afterTextChanged; it is also used to
   * highlight matches in the suggestion rows.
   */
  private String searchKeyword;
  private PopupWindow popupWindow;
  private String user_id;
  private String token;
  private BookshelfShowAdapter bookshelfAdapter;
  private SearchResultAdapter searchResultAdapter;
  /**
   * Filled only when the finish button is pressed, with bookshelf picks first and then search
   * picks.
   */
  private List<ArticleDetailBean.DataBooksBean> selectedBooks = new ArrayList<>();

  public Object newPresenter() {
    return createPresenter();
  }


  @Override
  public void initData(Bundle savedInstanceState) {
    StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
    SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    user_id = preferences.getString("uuid", "0");
    token = preferences.getString("token", "");
    //初始化recyclerview
    bookshelfAdapter = new BookshelfShowAdapter(this);
    searchResultAdapter = new SearchResultAdapter(this);
    XRecyclerView recyclerViewSearchResult = mXRecyclerContentLayoutSearchResult.getRecyclerView();
    recyclerViewSearchResult.verticalLayoutManager(this);
    recyclerViewSearchResult.onRefresh();
    recyclerViewSearchResult.setOnRefreshAndLoadMoreListener(recyclerListener);   //刷新与加载更多监听
    recyclerViewSearchResult.setAdapter(searchResultAdapter);
    recyclerViewSearchResult.loadMoreFooterView(new LoadMoreView(context));
    //初始化recyclerview
    XRecyclerView recyclerViewBookshelf = mXRecyclerContentLayoutBookshelf.getRecyclerView();
    recyclerViewBookshelf.verticalLayoutManager(this);
    recyclerViewBookshelf.setAdapter(bookshelfAdapter);
    // showSearchSuggestions uses mListView and popupWindow without checking them, so the popup
    // must be built before any text can trigger suggestions.
    initPopupWindow();
    ((ChoiceBookPresenter) getPresenter()).loadBookList(0, user_id, token, 0);
    editSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //输入框有文字了，提示popupwindow
        if (!charSequence.toString().trim().isEmpty()) {
          ((ChoiceBookPresenter) getPresenter()).searchKeyWords(charSequence.toString());
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Blank or whitespace-only text closes the popup. Once showSearchSuggestions has set its
        // dismiss listener, that also hides ivSearchSug.
        if (editable.toString().trim().isEmpty()) {
          if (popupWindow != null) {
            popupWindow.dismiss();
          }
        } else {
          //输入框有文字了，提示popupwindow
          searchKeyword = editSearch.getText().toString().replace("'", "");
          ((ChoiceBookPresenter) getPresenter()).searchKeyWords(searchKeyword);
        }
      }
    });
  }

  /**
   * 搜索提示框
   */
  private void initPopupWindow() {
    View view = View.inflate(this, R.layout.search_popwindow, null);
    mListView = (ListView) view.findViewById(R.id.listView);
    // The final true makes the popup focusable, but setFocusable(false) below overrides it, so the
    // EditText keeps the keyboard while suggestions show.
    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setFocusable(false);
    popupWindow.setOutsideTouchable(true);
    // A transparent background drawable is set so that outside touches can dismiss the popup.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_choice_book;
  }

  public ChoiceBookPresenter createPresenter() {
    return new ChoiceBookPresenter();
  }


  @OnClick({R.id.esc, R.id.tv_search,R.id.tvFinish})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.esc:
        finish();
        break;
      case R.id.tv_search:
        mXRecyclerContentLayoutBookshelf.setVisibility(View.GONE);
        mXRecyclerContentLayoutSearchResult.setVisibility(View.VISIBLE);
        ((ChoiceBookPresenter) getPresenter()).loadRankList(user_id, editSearch.getText().toString(), 0);
        break;
      case R.id.tvFinish:
        // Bookshelf picks are added before search picks; nothing here removes a book chosen in
        // both lists.
        if(bookshelfAdapter.getSelectedBooks().size()>0)
          selectedBooks.addAll(bookshelfAdapter.getSelectedBooks());
        if(searchResultAdapter.getUniqueBooks().size()>0)
          selectedBooks.addAll(searchResultAdapter.getUniqueBooks());
        // Posted before finish, so the event carries the combined list together with the true
        // flag.
        EventBus.getDefault().post(new BookListEvent(selectedBooks, true));
        finish();
        break;
    }
  }

  /**
   * Public so code outside the activity can close the popup; the null check covers a call before
   * initPopupWindow.
   */
  public void dismissPopup() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  /**
   * 展示书架数据
   * @param bookListBean
   */
  public void showBookshelf(BookListBean bookListBean) {
    bookshelfAdapter.setData(bookListBean.getData());
  }

  /**
   * 展示搜索提示
   * @param keyWordBean
   */
  public void showSearchSuggestions(final KeyWordBean keyWordBean) {
    // The icon is shown for every response. With null data no rows are built and the popup is not
    // shown, but the dismiss listener is still set below.
    ivSearchSug.setVisibility(View.VISIBLE);
    List<CharSequence> dataList = new ArrayList<>();
    if (keyWordBean.getData() != null) {
      for (int i = 0; i < keyWordBean.getData().size(); i++) {
        // Highlights searchKeyword, the quote-stripped text from afterTextChanged, inside each
        // suggestion.
        dataList.add(StringUtil.highlightMatches(keyWordBean.getData().get(i).getKeyword(),searchKeyword));
      }
      ArrayAdapter arrayAdapter = new ArrayAdapter<CharSequence>(this,
          R.layout.search_popwindow_item, dataList);
      mListView.setAdapter(arrayAdapter);
      popupWindow.showAsDropDown(editSearch, 0, 0);
      // The listener reads the keyWordBean captured by this call, so a tap searches with the
      // keyword of the row that was actually shown.
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          mXRecyclerContentLayoutBookshelf.setVisibility(View.GONE);
          mXRecyclerContentLayoutSearchResult.setVisibility(View.VISIBLE);
          ((ChoiceBookPresenter) getPresenter()).loadRankList(user_id, keyWordBean.getData().get(i).getKeyword(), 0);
          popupWindow.dismiss();
        }
      });
    }
    // Set again on every call, replacing the earlier listener; dismissing the popup hides the
    // suggestion icon.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        ivSearchSug.setVisibility(View.GONE);
      }
    });
  }

  /**
   * A start of 1 or more appends. A start of 0 calls clearData and then setData.
   */
  public void showSearchResult(RankTypeListBean dataBeen,int start) {
    // Example: a load-more index of 2 appends, while onRefresh, the search button or a suggestion
    // tap passes 0 and replaces the list.
    if(start>=1){
      searchResultAdapter.addData(dataBeen.getData());
    }else {
      searchResultAdapter.clearData();
      searchResultAdapter.setData(dataBeen.getData());
    }
  }

  /**
   * Both callbacks search with the current box text, not the last searched keyword, so editing the
   * box after a search changes what the next page loads.
   */
  XRecyclerView.OnRefreshAndLoadMoreListener recyclerListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
    @Override
    public void onRefresh() {
      ((ChoiceBookPresenter) getPresenter()).loadRankList(user_id, editSearch.getText().toString(), 0);
    }

    @Override
    public void onLoadMore(int i) {
      ((ChoiceBookPresenter) getPresenter()).loadRankList(user_id, editSearch.getText().toString(), i);
    }
  };
}
