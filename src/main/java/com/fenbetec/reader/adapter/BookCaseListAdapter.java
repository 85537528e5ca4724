/*
 * Drives the bookshelf list: each Bookshelf row shows its cover, title, author, latest chapter,
 * relative update time, unread count, a pin marker, a new-chapter marker and, in selection mode, a
 * checkbox. A tap either toggles that position in checkedStates and selectedIds, or opens
 * ReadActivity for the book. A long press opens a menu whose entries post EventBus events, open
 * BookDetailActivity or start a download. A download goes through downloadBook to one of two
 * lookups, BookRepository (loadChangeSources, then fetchBookToc) or the read API
 * (fetchChapterList, then fetchToc). Both end in queueDownload, which stores a DownloadData record
 * and flags the book as queued in SharedPreferences. setData has to run before selectAll, cancel
 * or selection-mode binding, because it creates checkedStates.
 */
package com.fenbetec.reader.adapter;

import unnamed.AppLogger;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xdroidmvp.net.NetError;

import com.google.gson.FieldNamingPolicy;
import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.change.Bookshelf;
import com.fenbetec.reader.bean.read.BookMixAToc;
import com.fenbetec.reader.bean.read.Recommend;
import com.fenbetec.reader.service.Chpterbean;
import com.fenbetec.reader.service.DownloadData;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.KeywordEvent;
import unnamed.BookEntry;
import unnamed.ActiveHolder;
import unnamed.ApiProvider;
import unnamed.DownloadDao;
import unnamed.BookRepository;
import unnamed.StringUtil;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import unnamed.RoundedCornerTransformation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.SimpleRecyclerAdapter;
import unnamed.EventBus;
import unnamed.ApiSubscriber;
import unnamed.ApiResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * 书架的适配器
 */
public class BookCaseListAdapter extends SimpleRecyclerAdapter<Bookshelf, RecyclerView.ViewHolder> {

    /**
     * Selection-mode flag. Binding and the tap handler both read it, so a change only shows after
     * the rows are rebound, which setShowCheckBox forces.
     */
    private boolean showCheckBox = false;
    /**
     * Check state keyed by adapter position (0..size-1). It stays null until setData runs, and
     * every reader unboxes the stored Boolean.
     */
    private HashMap<Integer, Boolean> checkedStates;
    /**
     * Ids of the checked books. Taps and selectAll keep it in step with checkedStates, and
     * getSelectedIds hands out this same list.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Delegates so the base adapter always creates this class's ViewHolder, which onBindViewHolder
     * then casts to.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createViewHolder(view);
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public BookCaseListAdapter(Context context) {
        super(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_img)
        ImageView bookImg;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.tv_top)
        TextView tvTop;
        @BindView(R.id.tv_has_read)
        TextView tvHasRead;
        @BindView(R.id.tv_Latest_chapters)
        TextView tvLatestChapters;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_is_latest)
        TextView ivIsLatest;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.checkbox)
        CheckBox checkbox;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Every call rebuilds the selection map with all positions unchecked, so reloading the shelf
     * drops position-based checks. selectedIds is cleared as well.
     */
    @Override
    public void setData(List<Bookshelf> data) {
        super.setData(data);
        selectedIds.clear();
        checkedStates = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row so each checkbox appears or hides. Existing
     * check states are kept.
     */
    public void setShowCheckBox(boolean isShowCheckBox) {
        this.showCheckBox = isShowCheckBox;
        notifyDataSetChanged();
    }


    /**
     * The id list is cleared first so repeated calls add no duplicates. With three books, all
     * three positions become true and the list holds their three ids in data order.
     */
    public void selectAll() {
        selectedIds.clear();
        for (int i = 0; i < data.size(); i++) {
            checkedStates.put(i, true);
            selectedIds.add(data.get(i).get_id());
        }
        notifyDataSetChanged();
    }

    /**
     * Only checked positions are touched, and each one removes its book id once from selectedIds.
     * With positions 0 and 2 checked, both become false and those two ids leave the list.
     */
    public void cancel() {
        for (int i = 0; i < data.size(); i++) {
            if (checkedStates.get(i)) {
                checkedStates.put(i, false);
                selectedIds.remove(data.get(i).get_id());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller sees later toggles.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderS, int position) {
        bindItem((ViewHolder) holderS, position);
    }

    /**
     * Fills the row for the given position from data, then installs the tap and long-press
     * listeners, which use this same position.
     */
    public void bindItem(final ViewHolder holder, final int position) {

        // The cover loads with a 4-unit rounded-corner transform. default_book is shown while
        // loading and on error.
        Glide.with(context).load(data.get(position).getCover()).
                placeholder(R.drawable.default_book).bitmapTransform(new Transformation[]{new RoundedCornerTransformation(context, 4)}).error(R.drawable.default_book).into(holder.bookImg);
        holder.bookName.setText(data.get(position).getTitle());
        holder.tvLatestChapters.setText(data.get(position).getLastChapter());
        // The same formatUnixTime result is passed as the updated time when the book is opened
        // from this row.
        holder.tvTime.setText(TimeUtils.formatTimeAgo(TimeUtils.formatUnixTime(data.get(position).getTimeUpdate())));

        int unreadNum = data.get(position).getUnreadCount();

        // The unread count picks the label: below 0 gives "未閱讀此書", 0 gives "全部讀完", and 5 gives
        // "5章未讀".
        String unreadStr = unreadNum < 0 ? "未閱讀此書" : (1 > unreadNum ? "全部讀完" : String.format("%d章未讀", unreadNum));
        // hasCp controls the new-chapter marker. Opening the book hides the marker and clears the
        // flag, so later rebinds keep it hidden.
        int isLatest = data.get(position).hasCp ? View.VISIBLE : View.GONE;
        holder.ivIsLatest.setVisibility(isLatest);
        holder.tvHasRead.setText(unreadStr);
        holder.author.setText(data.get(position).getAuthor());

        // The pin marker's visibility is later read by the long-press menu to decide between
        // pinning and unpinning.
        int isTop = data.get(position).getIsTop() ? 1: 0;
        if (isTop == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }

        if (showCheckBox) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.VISIBLE);

            // The checkbox only reflects checkedStates. Taps change the map, and notifyItemChanged
            // rebinds the row to show the new state.
            holder.checkbox.setChecked(checkedStates.get(position));
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap flips this position's state and adds or removes the book
                // id to match. For example, an unchecked row becomes true and its id is appended.
                if (showCheckBox) {
                    if (!checkedStates.get(position)) {
                        checkedStates.put(position, true);
                        notifyItemChanged(position);
                        selectedIds.add(data.get(position).get_id());
                    } else {
                        checkedStates.put(position, false);
                        notifyItemChanged(position);
                        selectedIds.remove(data.get(position).get_id());
                    }
                } else {
                    // 设置跳转
                    holder.ivIsLatest.setVisibility(View.GONE);

                    // Builds a RecommendBooks from the shelf entry with isFav set to 1, and passes
                    // it with from="bookcase" and isBookShelf=true to
                    // ReadActivity.startReadActivity.
                    Intent intent = new Intent(context, ReadActivity.class);
                    Bundle bundle = new Bundle();
                    Recommend.RecommendBooks recommendBooks = new Recommend.RecommendBooks();
                    Bookshelf bookshelf = data.get(position);
                    recommendBooks.title = bookshelf.getTitle();
                    recommendBooks.isFav = 1;
                    recommendBooks._id = bookshelf.get_id();
                    recommendBooks.author = bookshelf.getAuthor();
                    recommendBooks.cover = bookshelf.getCover();
                    recommendBooks.lastChapter = bookshelf.getLastChapter();
                    recommendBooks.updated = TimeUtils.formatUnixTime(bookshelf.getTimeUpdate());
                    recommendBooks.uri = bookshelf.getRemoteUrl();
                    bundle.putSerializable("recommendBooks", recommendBooks);
                    bundle.putString("from", "bookcase");
                    bundle.putBoolean("isBookShelf", true);
                    intent.putExtras(bundle);
                    ReadActivity.startReadActivity(context, intent);
                    bookshelf.hasCp = false;
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String []items ;
                String tmpStr;
                // A hidden pin marker means the book is not pinned, so menu_action_top is
                // formatted with an empty prefix. Otherwise it gets the "取消" prefix, which turns
                // the entry into unpin.
                if (holder.tvTop.getVisibility() == View.GONE) {
                    tmpStr =String.format(context.getString(R.string.menu_action_top), "");
                    AppLogger.logError("BookCaseListAdapter", "isTop=", null);
                } else {
                    tmpStr =String.format(getString(R.string.menu_action_top), "取消");
                    AppLogger.logError("BookCaseListAdapter", "isTop="+context.getResources().getString(R.string.cancel), null);
                }
                // The order of this array defines the which index handled below: 0 pin, 1 detail,
                // 2 download, 3 delete, 4 batch delete.
                items = new String[]{
                        tmpStr,
                        getString(R.string.menu_action_cache),
                        getString(R.string.menu_action_download),
                        getString(R.string.menu_action_delete),
                        getString(R.string.menu_action_batch_delete)
                };
                AlertDialog dlg = new AlertDialog.Builder(context).setAdapter(new ArrayAdapter<String>(
                        context, R.layout.simple_list_item, items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Posts BookEntry with true when the row is currently unpinned (a
                                // request to pin) and false otherwise, together with the book id.
                                EventBus.getDefault().post(new BookEntry(holder.tvTop.getVisibility() == View.GONE, data.get(position).get_id()));
                                break;
                            case 1: {
                                Intent intent =  new Intent(context, BookDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("book_id", data.get(position).get_id());
                                bundle.putString("uri", data.get(position).getRemoteUrl());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                break;
                            }
                            case 2: {
                                // The preferences file is named title+author, and its "down" flag
                                // is written by queueDownload. A book that was already queued only
                                // gets a short toast.
                                SharedPreferences spTag = context.getSharedPreferences(data.get(position).getTitle() + data.get(position).getAuthor(), 0);
                                if (!spTag.getBoolean("down", false))
                                    downloadBook(data.get(position));
                                else
                                    ToastUtil.showShortText("已新增");
                                break;
                            }
                            case 3:

                                // The delete choice posts KeywordEvent with the book id. The
                                // batch-delete choice below posts ActiveHolder(true).
                                EventBus.getDefault().post(new KeywordEvent(data.get(position).get_id()));
                                break;
                            case 4:
                                EventBus.getDefault().post(new ActiveHolder(true));
                        }
                    }
                })

                        .setNegativeButton(null, null)
                        .setPositiveButton(null, null)
                        .create();
                // Replaces the dialog title with an inflated title layout whose text view shows
                // book_read_settings.
                View v1 = LayoutInflater.from(context).inflate(R.layout.title, null);
                TextView txtTitle = (TextView) v1.findViewById(R.id.txtPatient);
                txtTitle.setText(R.string.book_read_settings);
                dlg.setCustomTitle(v1);
                dlg.show();
                return true;
            }
        });

    }

    // 下载逻辑
    private void downloadBook(final Bookshelf bookshelf) {

        // A URL that BookRepository.isBookUrl rejects goes through the read API source list.
        // Otherwise BookRepository resolves the sources and the chapter list.
        final String url = bookshelf.getRemoteUrl();
        final String bookId = bookshelf.get_id();
        final String bookTitle = bookshelf.getTitle();
        final String author = bookshelf.getAuthor();
        String sourceId = bookshelf.getSource();
        if (!BookRepository.instance.isBookUrl(url)) {
            fetchChapterList(bookId, bookTitle, author, sourceId);
        } else {
            BookRepository.instance.loadChangeSources(url, new Function1() {
                @Override
                public Object invoke(Object b) {
                    return onSourcesLoaded((ChangeHttpWithFailedBean) b);
                }

                // An empty shelf source falls back to the first successful source. The first entry
                // whose source id matches goes on to fetchBookToc. If none match, or the list is
                // empty, nothing is downloaded. Example: source "" with entries [A, B] picks A.
                public Unit onSourcesLoaded(ChangeHttpWithFailedBean bean) {
                    String sourceId = bookshelf.getSource();
                    List<ChangeHttpWithFailedBean.DataSuccessBean> changeBeans = bean.getData_success();
                    if (1 > sourceId.length() && changeBeans.size() > 0) {
                        sourceId = changeBeans.get(0).getSource().getSource_id();
                    }
                    for (int i = 0; i < changeBeans.size();i++) {
                        ChangeHttpWithFailedBean.DataSuccessBean successBean = changeBeans.get(i);
                        if (sourceId.equals(successBean.getSource().getSource_id())) {
                            fetchBookToc(successBean, bookshelf, sourceId );
                            break;
                        }
                    }
                    return null;
                }

            });
        }

    }

    private void fetchChapterList(final String bookId , final String bookTitle, final String auth, final String source) {
        // The source list is requested on the io scheduler and delivered on the main thread.
        // onSuccess and onNext both route to handleResult. onError ends the flow with no further
        // step.
        ApiProvider.getReadApi().getSourceList(bookId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onSuccess(ApiResult result) {
                        ChangeHttpWithFailedBean bean = (ChangeHttpWithFailedBean)result;
                        handleResult(bean);
                    }

                    @Override
                    public void onNext(Object o) {
                        ChangeHttpWithFailedBean bean = (ChangeHttpWithFailedBean)o;
                        handleResult(bean);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    public void handleResult(ChangeHttpWithFailedBean bean) {
                        // can starts as the shelf's source id and may be replaced by the first
                        // returned source.
                        String can = source;
                        List<ChangeHttpWithFailedBean.DataSuccessBean> changeBeans = bean.getData_success();
                        // For each returned source, its encoding, title and content regexes,
                        // replacement rules, name and site URL are stored in a preferences file
                        // named after that source id. Each value is written through its own
                        // edit().apply().
                        for (int i = 0; i < changeBeans.size(); i++) {
                            SharedPreferences spTag = context.getSharedPreferences(changeBeans.get(i).getSource().getSource_id(), 0);
                            spTag.edit().putString("encoding", changeBeans.get(i).getSource().getEncoding()).apply();
                            spTag.edit().putString("reg_content", changeBeans.get(i).getSource().getReg_content()).apply();
                            spTag.edit().putString("reg_title", changeBeans.get(i).getSource().getReg_title()).apply();
                            spTag.edit().putString("replace_content", changeBeans.get(i).getSource().getReplace_content()).apply();
                            spTag.edit().putString("replace_title", changeBeans.get(i).getSource().getReplace_title()).apply();
                            spTag.edit().putString("sourceName", changeBeans.get(i).getSource().getName()).apply();
                            spTag.edit().putString("site_url", changeBeans.get(i).getSource().getSite_url()).apply();
                        }
                        // 未指定源时使用第一个源
                        if (1 > can.length() && changeBeans.size() > 0)
                            can = changeBeans.get(0).getSource().getSource_id();
                        // Only the first entry whose source id equals can is used, and its book
                        // URL is passed to fetchToc.
                        for (int i = 0; i < changeBeans.size(); i++) {
                            if (can.equals(changeBeans.get(i).getSource().getSource_id())) {
                                fetchToc(changeBeans.get(i).getBook_url(), bookTitle, auth, bookId, can );
                                break;
                            }
                        }
                    }
                });

    }

    /**
     * Loads the chapter list for the chosen source's book URL through BookRepository. Queueing
     * needs a non-null result with chapter_num of at least 1; anything else shows the
     * network-error toast instead.
     */
    private void fetchBookToc(ChangeHttpWithFailedBean.DataSuccessBean changeBean, final Bookshelf bookshelf, final String sourceId) {
        final String url = changeBean.getBook_url();
        BookRepository.instance.loadChapterList(url, new Function1() {
            @Override
            public Object invoke(Object o) {
                return onTocLoaded((BookMixAToc)o);
            }

            public Unit onTocLoaded(BookMixAToc bookMixAToc) {
                if (bookMixAToc != null && 1 <= bookMixAToc.getChapter_num()) {
                    // The table of contents is also stored on ReadActivity.bookToc before
                    // queueing.
                    ReadActivity.bookToc = StringUtil.convertObject(bookMixAToc, BookMixAToc.class);
                    queueDownload(bookMixAToc, url, bookshelf.getTitle(), bookshelf.getAuthor(), bookshelf.get_id(), sourceId);
                } else {
                    ToastUtil.showShortText("網路錯誤:暫時無法下載");
                }
                return null;
            }
        });
    }

    /**
     * Fetches the table of contents from the read API on the io scheduler and hands each delivered
     * result straight to queueDownload on the main thread. Errors are ignored.
     */
    private void fetchToc(final String url, final String bookTitle,final String bookAuthor, final String bookId, final String can) {
        ApiProvider.getReadApi().getBookMixAToc(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {


                    @Override
                    public void onSuccess(ApiResult result) {
                        BookMixAToc bookMixAToc = (BookMixAToc)result;
                        handleResult(bookMixAToc);
                    }

                    @Override
                    public void onNext(Object o) {
                        BookMixAToc bookMixAToc = (BookMixAToc)o;
                        handleResult(bookMixAToc);
                    }

                    @Override
                    protected void onError(NetError error) {
                        // do nothing
                    }

                    public void handleResult(BookMixAToc bookMixAToc) {
                        queueDownload(bookMixAToc, url, bookTitle, bookAuthor, bookId, can);
                    }
                });
    }

    /**
     * Shared end of both download paths: it stores one DownloadData per call and marks the book as
     * queued.
     */
    private void queueDownload(BookMixAToc bookMixAToc, String book_url, String bookTitle, String bookAuth, String bookId, String can) {

        // The count of downloaded records decides below whether this book starts at once or waits.
        int downCount = DownloadDao.getInstance(context).countDownloaded();
        // UPPER_CAMEL_CASE makes the JSON keys start with an uppercase letter. The chapters are
        // first placed in the Chpterbean singleton, so the serialized content is this book's
        // chapter list.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        Chpterbean.getInstance().setList(bookMixAToc.getChapters());
        String content = gson.toJson(Chpterbean.getInstance());

        // 没有下载任务时立即开始，否则排队等待
        if (downCount == 0) {
            // The record covers chapters 1 through the chapter count. With a count of 0, it is
            // posted on EventBus and inserted with status "down". With a count of, say, 2, it is
            // only inserted with status "wait".
            EventBus.getDefault().post(new DownloadData
                    (bookId, bookTitle, content, 1, bookMixAToc.getChapters().size(), "down", "no", bookAuth, can, book_url));
            DownloadDao.getInstance(context).insert(new DownloadData
                    (bookId, bookTitle, content, 1, bookMixAToc.getChapters().size(), "down", "no", bookAuth, can, book_url));
        } else {
            DownloadDao.getInstance(context).insert(new DownloadData
                    (bookId, bookTitle, content, 1, bookMixAToc.getChapters().size(), "wait", "no", bookAuth, can, book_url));
        }
        Toast.makeText(context, R.string.added_to_the_download_queue, Toast.LENGTH_SHORT).show();
        // Sets the "down" flag in the title+author preferences, which the long-press download
        // entry checks before calling downloadBook again.
        SharedPreferences spTag = context.getSharedPreferences(bookTitle + bookAuth, Context.MODE_PRIVATE);
        spTag.edit().putBoolean("down", true).apply();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_bookcase_list_item;
    }

    @Override
    public int getItemCount() {
        // Reads data directly, so the list must have been set before the RecyclerView asks for a
        // count.
        return data.size();
    }

}
