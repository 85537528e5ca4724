/*
 * Runs the search screen: hot-word tags, a history list kept in the SQLite records table through
 * RecordDbHelper, and a popup of keyword suggestions below editSearch. initData binds the history
 * adapter, builds the popup and asks the SearchPresenter for hot words, then setupSearchListeners
 * wires the text field and shows the full history. A submitted term has its apostrophes removed,
 * is stored if no identical row exists, and is used to filter the history; the field's text is
 * then sent as the "word" extra to SearchResultActivity. showHotWords, showKeywordSuggestions and
 * dismissSuggestions render HotWordBean and KeyWordBean data on screen.
 */
package com.fenbetec.reader.activity;

import unnamed.StatusBarUtil;
import unnamed.AppLogger;
import android.support.v4.content.ContextCompat;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.reader.adapter.search.SearchAdapter;
import com.fenbetec.reader.bean.HotWordBean;
import com.fenbetec.reader.bean.KeyWordBean;
import com.fenbetec.reader.view.LkxFlowLayout;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.RecordDbHelper;
import android.support.v4.content.ContextCompat;
import unnamed.SearchPresenter;
import unnamed.StringUtil;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {

    private SearchAdapter historyAdapter;
    @BindView(R.id.flowLayout_search)
    LkxFlowLayout flowLayoutSearch;
    @BindView(R.id.listView)
    ListView mListViewHis;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_refresh)
    ImageView refersh;

    @BindView(R.id.tv_search)
    TextView tvSearch;

    @BindView(R.id.ivSearchSug)
    ImageView ivSearchSug;
    @BindView(R.id.edit_search)
    EditText editSearch;

    private ListView mListView;

    private SQLiteDatabase database;
    /**
     * Holds the cursor from the latest queryRecords so onDestroy can close it.
     */
    private Cursor cursor;
    /**
     * Built when the field is initialised, with the activity as context; every insert, query,
     * existence check and delete below goes through this helper.
     */
    private RecordDbHelper dbHelper = new RecordDbHelper(this);
    /**
     * One margin set (25 left and right, 10 top and bottom) that showHotWords applies to every
     * hot-word tag.
     */
    private ViewGroup.MarginLayoutParams tagLayoutParams;

    private PopupWindow suggestPopup;
    /**
     * The apostrophe-free text last sent for suggestions; showKeywordSuggestions highlights it
     * inside each returned keyword.
     */
    private String currentKeyword;

    /**
     * History names from the latest queryRecords, newest first; each query replaces this list
     * rather than adding to it.
     */
    private List<String> list;


    @Override
    public void initData(Bundle bundle) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, com.just.agentweb.R.color.white));

        historyAdapter = new SearchAdapter(context);
        mListViewHis.setAdapter(historyAdapter);
        LinearLayout.LayoutParams tagLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayoutParams = new ViewGroup.MarginLayoutParams(tagLayoutLp);
        tagLayoutParams.leftMargin = 25;
        tagLayoutParams.rightMargin = 25;
        tagLayoutParams.topMargin = 10;
        tagLayoutParams.bottomMargin = 10;


        //联想搜索
        //初始化popupWindow布局
        View view = View.inflate(this, R.layout.search_popwindow, null);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The popup is created focusable and then made non-focusable, so focus and typing stay in
        // editSearch while suggestions are listed.
        suggestPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        suggestPopup.setFocusable(false);
        //设置点击空白处，PopupWindow消失
        suggestPopup.setOutsideTouchable(true);
        //设置触摸背景事件和获取输入法模式
        suggestPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        suggestPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        suggestPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((SearchPresenter) getPresenter()).loadHotWords();

        // Runs after historyAdapter is created because it ends with queryRecords(""), which fills
        // that adapter.
        setupSearchListeners();



        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tv_search view closes the screen rather than starting a search.
                finish();
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Handles the IME send action. A hardware Enter is consumed by the key listener
                // set in setupSearchListeners.
                if (i == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    //点击了搜索按钮
                    String et_search = editSearch.getText().toString().trim().replace("'", "");
                    // Example: typing " it's " gives et_search "its"; if no row equals "its" it is
                    // inserted and the history narrows to names containing "its", and
                    // performSearch then reads the field again and sends "it's" with only the
                    // spaces trimmed.
                    boolean flag = hasRecord(et_search);
                    AppLogger.logError("SearchActivity", "search" + flag, null);
                    if (!flag) {
                        insertRecord(et_search);
                        queryRecords(et_search);
                    }

                    performSearch();
                    return true;
                }
                return false;
            }
        });

        mListViewHis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the list from the latest queryRecords, which is the same list
                // historyAdapter shows.
                bundle.putString("word", list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    public void showHotWords(HotWordBean hotWord) {

        // Old tags are removed first, so calling this again after a refresh replaces the tags
        // instead of appending to them.
        flowLayoutSearch.removeAllViews();
        for (int i = 0; i < hotWord.getData().size(); i++) {
            final TextView textView = new TextView(this);
            textView.setText(hotWord.getData().get(i).getSearchkey());
            textView.setPadding(12, 5, 12, 5);
            textView.setTextColor(ContextCompat.getColor(this, R.color.blacker));

            // setBackground needs API 16, so older devices keep the plain TextView background.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(ContextCompat.getDrawable(this, R.drawable.search_shape));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //先判断当前关键字是否已经点击过，若是，则不添加；若否，则添加
                    boolean flag = hasRecord(textView.getText().toString().trim());
                    // The tag text is trimmed for the history check and insert but sent untrimmed
                    // in the intent; queryRecords("") then shows the whole history.
                    if (!flag) {
                        insertRecord(textView.getText().toString().trim());
                        queryRecords("");
                    }

                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", textView.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            flowLayoutSearch.addView(textView, tagLayoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor kept by queryRecords before the activity is torn down.
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }

    /**
     * 设置搜索监听
     */
    public void setupSearchListeners() {

        //输入框输入字符监听
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //当touch点击事件发生且是回车的按键时处理搜索。
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //点击了搜索按钮
                    String et_search = editSearch.getText().toString().trim().replace("'", "");
                    // Same cleaning, record check and history narrowing as the IME handler in
                    // initData; when the term is already recorded, the history list keeps its
                    // previous filter.
                    boolean flag = hasRecord(et_search);
                    AppLogger.logError("SearchActivity", "search" + flag, null);
                    if (!flag) {
                        insertRecord(et_search);
                        queryRecords(et_search);
                    }

                    performSearch();

                }
                // Returns true for both the down and up Enter events, so Enter never reaches the
                // editor action listener; only ACTION_DOWN runs the search, so one press searches
                // once.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        //监听文本变化
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().isEmpty()) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input that is empty or only spaces counts as cleared: the tip is restored,
                // suggestions close, and no request is made.
                if (editable.toString().trim().isEmpty()) {
                    //如果输入框为空，则关闭联想弹窗并显示历史记录提示
                    tvTip.setText("搜尋記錄");
                    if (suggestPopup != null)
                        suggestPopup.dismiss();

                } else {
                    // The untrimmed text minus apostrophes is stored before the request, so the
                    // highlight in showKeywordSuggestions uses the same string passed to
                    // searchKeyWords.
                    currentKeyword = editSearch.getText().toString().replace("'", "");
                    ((SearchPresenter) getPresenter()).searchKeyWords(currentKeyword);
                }
            }
        });


        /**
         * 初始化系统搜索记录
         */
        queryRecords("");

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * 点击搜索按钮
     */
    public void performSearch() {
        //Get the search criteria.
        String strToSearch = editSearch.getText().toString().trim();
        // Blank input only shows a toast; otherwise the trimmed text, apostrophes included, goes
        // to SearchResultActivity as "word".
        if (TextUtils.isEmpty(strToSearch.trim())) {
            Toast.makeText(SearchActivity.this, "輸入框為空，請輸入", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("word", strToSearch);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public Object createPresenter() {
        return createSearchPresenter();
    }

    public SearchPresenter createSearchPresenter() {
        return new SearchPresenter();
    }

    @OnClick({R.id.tv_clear, R.id.ll_refresh})
    public void onClick(View v) {
        switch (v.getId()) {
            // Deletes every history row, then requeries with an empty filter so the list shows
            // empty.
            case R.id.tv_clear:
                clearRecords();
                queryRecords("");
                break;
            // Spins the refresh icon once around its centre over 500 ms and asks the presenter for
            // hot words again.
            case R.id.ll_refresh:
                //刷新
                refersh.startAnimation(createRotateAnimation(0, 360, 500));
                ((SearchPresenter) getPresenter()).loadHotWords();
                break;
        }
    }

    /**
     * 往数据库插入数据
     */
    private void insertRecord(String paramString) {
        // Blank or space-only terms are never stored. The value is bound as a parameter, so quotes
        // inside it need no escaping, and a write connection is opened and closed for each insert.
        if (!"".equals(paramString.trim())) {
            AppLogger.logError("SearchActivity", "insertData" + paramString, null);
            database = dbHelper.getWritableDatabase();
            database.execSQL("insert into records(name) values(?)", new Object[]{paramString});
            database.close();
        }
    }

    /**
     * 查询搜索记录
     *
     * @param paramString 查询表达式
     */
    private void queryRecords(String paramString) {
        AppLogger.logError("SearchActivity", "queryData" + paramString, null);
        // Example: "ab" becomes the pattern "%ab%", matching every name containing ab, highest id
        // first; "" yields "%%" and lists all rows. The new cursor replaces the field so onDestroy
        // closes it.
        cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + paramString + "%"});
        // The adapter is emptied before a fresh list is built and handed over, so the history
        // shown is the result of this query alone.
        historyAdapter.remove();
        list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }
        historyAdapter.setList(list);
    }

    private boolean hasRecord(String paramString) {
        // Exact match on name; returns true when at least one row exists, which callers use to
        // skip inserting a duplicate.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id,name from records where name =?", new String[]{paramString});
        return cursor.moveToNext();
    }

    /**
     * 清空搜索记录
     */
    private void clearRecords() {
        // Removes every row of records; the table itself stays.
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from records");
        database.close();
    }

    public void showKeywordSuggestions(final KeyWordBean keyWordBeanList) {
        // The suggestion indicator is shown before the data check, and the dismiss listener below
        // hides it again.
        ivSearchSug.setVisibility(View.VISIBLE);
        List<CharSequence> list = new ArrayList<>();
        // With null data no adapter is set and the popup is not shown, but the indicator stays
        // visible.
        if (keyWordBeanList.getData() != null) {
            for (int i = 0; i < keyWordBeanList.getData().size(); i++) {
                // StringUtil marks currentKeyword's matches in each keyword; the list shows these
                // marked strings, while clicks read the raw keyword.
                CharSequence keyword = StringUtil.highlightMatches(keyWordBeanList.getData().get(i).getKeyword(), currentKeyword);
                list.add(keyword);
            }
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.search_popwindow_item, list);
            mListView.setAdapter(adapter);
            // Anchored directly under editSearch with no offset.
            suggestPopup.showAsDropDown(editSearch, 0, 0);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击了搜索联想的item
                    //先判断当前关键字是否已经点击过，若是，则不添加；若否，则添加

                    boolean flag = hasRecord(keyWordBeanList.getData().get(position).getKeyword());
                    // The raw keyword, not the highlighted text, is checked, stored, used to
                    // narrow the history and sent as "word".
                    if (!flag) {
                        insertRecord(keyWordBeanList.getData().get(position).getKeyword());
                        queryRecords(keyWordBeanList.getData().get(position).getKeyword());
                    }

                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("word", keyWordBeanList.getData().get(position).getKeyword());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
        }

        // Registered on each call and replacing the previous listener, so any dismissal, by an
        // outside touch or by dismissSuggestions, hides ivSearchSug.
        suggestPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivSearchSug.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The null check covers calls made before initData has built the popup.
     */
    public void dismissSuggestions() {
        if (suggestPopup != null)
            suggestPopup.dismiss();
    }

    /**
     * 刷新
     *
     * @param start    开始值
     * @param end      结束值
     */
    public Animation createRotateAnimation(float start, float end, int duration) {
        // The pivot is the view's centre (0.5 of its own width and height); fillAfter keeps the
        // final angle, which for 0 to 360 matches the start.
        RotateAnimation animation = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }
}
