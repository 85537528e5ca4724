/*
 * Shows a book's table of contents as a list and opens the reader at the tapped chapter. initData
 * reads the book's ids and URLs from the launching intent, then loadChapters fetches the chapters
 * either through BookRepository or by a plain HTTP GET parsed with Gson. Successful loads end in
 * onChaptersLoaded, which appends to the activity's list and copies the entries into the adapter.
 * The header button flips the list order and the reversed flag, which both the click handler and
 * the adapter use to map a row back to its index in the original order. A tap saves a reading
 * record, starts ReadActivity and closes this screen.
 */
package com.fenbetec.reader.activity.detail;

import com.google.gson.Gson;
import unnamed.AppLogger;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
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
import butterknife.OnClick;

import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.read.BookMixAToc;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BookCacheManager;
import unnamed.BookChaptersPresenter;
import unnamed.BookRepository;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import rx.functions.Action1;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ChaptersSavedEvent;
import unnamed.ReadPreferences;
import unnamed.EventBus;
import android.support.v4.content.ContextCompat;
import unnamed.StringUtil;
import unnamed.ToastUtil;

/**
 * 书籍目录
 */
public class BookChaptersActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_img)
    ImageView right_img;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.listView)
    ListView listView;
    /**
     * True while the list is shown in reverse order; toggled by the right_img button and read
     * whenever a row position is mapped back to a chapter index.
     */
    private boolean reversed = false;
    private String book_id;
    /**
     * Taken from the intent, then replaced by the saved record's source when a record exists for
     * book_id; passed on to the reader and stored in the new record.
     */
    private String source_id = "";
    private String site_url;
    private Recommend.RecommendBooks recommendBooks;
    private BookChaptersActivity.ChapterAdapter chapterAdapter;
    /**
     * Chapters in the order currently displayed; onChaptersLoaded appends to it and the header
     * button reverses it in place.
     */
    private List<BookMixAToc.ChaptersBean> list = new ArrayList<>();
    private Gson gson;

    public Object initPresenter() {
        return createPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The loading indicator stays up until onChaptersLoaded or a failure path calls
        // hideDialog.
        showDialog();
        book_id = getIntent().getStringExtra("book_id");
        String book_url = getIntent().getStringExtra("book_url");
        source_id = getIntent().getStringExtra("source_id");
        site_url = getIntent().getStringExtra("site_url");
        title.setText(getIntent().getStringExtra("name"));
        recommendBooks = (Recommend.RecommendBooks) getIntent().getSerializableExtra("recommendBooks");
        chapterAdapter = new BookChaptersActivity.ChapterAdapter(this);
        gson = new Gson();
        loadChapters(book_url);
        // Runs after the load has been started; a saved reading record's source overrides the one
        // from the intent, and findRecord is called once to test and once to read.
        if (BookCacheManager.getInstance().findRecord(book_id) != null)
            source_id = BookCacheManager.getInstance().findRecord(book_id).getSourceId();
        listView.setAdapter(chapterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, ReadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recommendBooks", recommendBooks);
                bundle.putString("from", "chapter");
                bundle.putString("site_url", site_url);
                bundle.putString("sourceId", source_id);
                // isFav equal to 1 tells the reader the book is on the shelf; recommendBooks comes
                // from the intent's serializable extra.
                if (recommendBooks.isFav == 1) {
                    bundle.putBoolean("isBookShelf", true);
                } else {
                    bundle.putBoolean("isBookShelf", false);
                }
                int chapter = i;
                // Maps the displayed row to the chapter's index in the original order: with 10
                // chapters, tapping row 0 while reversed gives chapter 9.
                if (reversed) {
                    chapter = list.size() - i - 1;
                    // Also puts the shared list back into original order before this screen
                    // closes.
                    Collections.reverse(list);
                }

                bundle.putInt("num", chapter);
                intent.putExtras(bundle);

                BookRecordBean bookRecordBean = new BookRecordBean();
                bookRecordBean.setBookId(recommendBooks._id);
                bookRecordBean.setChapter(chapter);
                // The record starts the chosen chapter at its first page.
                bookRecordBean.setPagePos(0);
                bookRecordBean.setSourceId(source_id);
                BookCacheManager.getInstance().saveRecord(bookRecordBean);
                ReadActivity.startReadActivity(context, intent);
                finish();
            }
        });

        //注册监听
        EventBus.getDefault().toObservable(ChaptersSavedEvent.class).compose(bindToLifecycle())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object fileSaveDB) {
                        // Each ChaptersSavedEvent redraws the rows so the download colour in
                        // getView reflects newly saved chapters; the subscription is tied to the
                        // activity's lifecycle through bindToLifecycle.
                        refreshList((ChaptersSavedEvent) fileSaveDB);
                    }

                    public void refreshList(ChaptersSavedEvent event) {
                        chapterAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Picks the loader by URL: BookRepository handles URLs it recognises, and any other URL is
     * fetched directly and its body parsed as a BookMixAToc JSON document. Successful loads end in
     * onChaptersLoaded; failures hide the loading indicator and show a toast.
     */
    public void loadChapters(String book_url) {

        if (BookRepository.INSTANCE.isBookUrl(book_url)) {
            BookRepository.INSTANCE.loadChapterList(book_url, new Function1() {
                @Override
                public Object invoke(Object o) {
                    return showChapters((BookMixAToc) o);
                }

                public Unit showChapters(BookMixAToc toc) {
                    // A missing table or a chapter count below 1 is treated as failure; otherwise
                    // the table is shared with ReadActivity through its static bookToc before
                    // being listed.
                    if (toc == null || 1 > toc.getChapter_num()) {
                        hideDialog();
                        ToastUtil.showShortText("獲取目錄失敗，請重試");
                    } else {
                        ReadActivity.bookToc = toc;
                        onChaptersLoaded(toc);
                    }
                    return null;
                }
            });
        } else {
            // Copy captured by the callback for the log line after the language switch.
            final String finalBook_url = book_url;

            HttpRequest.get()
                    .url(book_url)
                    .build()
                    .execute(new HttpCallback() {
                        @Override
                        public void onResponse(Object o, int i) {
                            handleResponse((String) o, i);
                        }

                        @Override
                        public void onError(HttpCall httpCall, Exception e, int i) {
                            hideDialog();
                            ToastUtil.showShortText("獲取目錄失敗，請重試");
                            AppLogger.logError("Loaded", e.toString(), null);
                        }

                        public void handleResponse(String s, int i) {

                            // The parsed table is stored on ReadActivity.bookToc before any check;
                            // Gson returns null for an empty body, which is reported as a failure
                            // just below.
                            ReadActivity.bookToc = gson.fromJson(s, BookMixAToc.class);
                            if (ReadActivity.bookToc == null) {
                                hideDialog();
                                ToastUtil.showShortText(getString(R.string.Failed_to_get_the_directory));
                                return;
                            }

                            // Only the values "traditional" and "simple" add chapters; any other
                            // language value leaves the list as it was.
                            switch (ReadPreferences.getInstance().getLanguage()) {
                                case "traditional":
                                    //转换为繁体
                                    Gson gsonHelper = new Gson();
                                    // Round-trips the whole table through JSON so
                                    // StringUtil.processText can process all its text in one
                                    // string; ReadActivity.bookToc keeps the unconverted table.
                                    BookMixAToc bookMixAToc = gsonHelper.fromJson(StringUtil.processText(gsonHelper.toJson(ReadActivity.bookToc)), BookMixAToc.class);
                                    onChaptersLoaded(bookMixAToc);
                                    break;
                                case "simple":
                                    //本身就是简体
                                    onChaptersLoaded(ReadActivity.bookToc);
                                    break;
                            }
                            AppLogger.logError("Loaded", "Loaded=" + finalBook_url, null);

                            // Checked after the switch, so an empty chapter list still shows the
                            // failure toast even though onChaptersLoaded has already run.
                            if (ReadActivity.bookToc.getChapters().size() == 0){
                                hideDialog();
                                ToastUtil.showShortText(getString(R.string.Failed_to_get_the_directory));
                            }
                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_chapters;
    }

    /**
     * Appends rather than replaces, so each call adds its chapters after any already listed; the
     * adapter copies the elements into its own list.
     */
    public void onChaptersLoaded(BookMixAToc bookMixAToc) {
        list.addAll(bookMixAToc.getChapters());
        chapterAdapter.setChapters(list, book_id);
        hideDialog();
    }

    public BookChaptersPresenter createPresenter() {
        return new BookChaptersPresenter();
    }

    @OnClick({R.id.back, R.id.right_img})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_img:
                // Reverses the activity's list, empties the adapter's separate copy and refills it
                // in the new order, then flips the flag the adapter uses to map rows back; the
                // activated state lets the icon show the current order.
                Collections.reverse(list);
                chapterAdapter.remove();
                chapterAdapter.setChapters(list, book_id);
                reversed = !reversed;
                right_img.setActivated(reversed);
                break;
        }
    }


    public void showDialog() {
        showLoading();
    }


    public void hideDialog() {
        hideLoading();
    }

    /**
     * Keeps its own chapter list, separate from the activity's, filled by setChapters and emptied
     * by remove; bookId selects whose downloaded chapters are looked up.
     */
    class ChapterAdapter extends BaseAdapter {
        private Context mContext;
        private List<BookMixAToc.ChaptersBean> list;
        private String bookId = "";

        ChapterAdapter(Context context) {
            mContext = context;
            list = new ArrayList<>();
        }

        public void setChapters(List<BookMixAToc.ChaptersBean> list, String bookId) {
            this.bookId = bookId;
            // Appends to the existing items, so remove must be called first when the whole list is
            // being replaced.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public void remove() {
            this.list.clear();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ChapterViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ChapterViewHolder
            // tag, while a reused row reads the holder back from its tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
                holder = new ChapterViewHolder();
                holder.mTextView = (TextView) view.findViewById(R.id.text);
                holder.existIcon = (ImageView) view.findViewById(R.id.iv_existList);
                holder.readFlag = (TextView) view.findViewById(R.id.isRead);
                view.setTag(holder);
            } else {
                holder = (ChapterViewHolder) view.getTag();
            }
            // index in the original (unreversed) chapter order
            int chapter = reversed ? list.size() - position - 1 : position;
            // Rows for downloaded chapters get the has_read colour and the others no_read;
            // readFlag is hidden in both cases.
            if (BookCacheManager.getInstance().isChapterDownloaded(bookId, chapter)) {
                //增加已阅
                holder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.has_read));
                holder.readFlag.setVisibility(View.INVISIBLE);
            } else {
                holder.mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.no_read));
                holder.readFlag.setVisibility(View.INVISIBLE);
            }
            // The title comes from the displayed position, while the download check above uses the
            // original-order index.
            holder.mTextView.setText(list.get(position).getTitle());
            return view;
        }
    }


    /**
     * Holds the views of one list row so getView need not look them up again when the row is
     * recycled.
     */
    static class ChapterViewHolder {
        public TextView mTextView;
        public ImageView existIcon;
        public TextView readFlag;

        private ChapterViewHolder() {}
    }
}
