/*
 * Lists the sources a book can switch to, marks the one its saved record points at, and moves the
 * book to a row's source after the user confirms. The host sets recommendBooks and activity before
 * rows are bound or tapped. After confirmation the handler closes the open reader and deletes the
 * book's cached chapters and record. It then saves a record for the chosen source, reports the
 * choice to the server through checkExist, and opens BookChaptersActivity in place of the host
 * activity. Each row's record is a local value kept by its own listener, so rows share no record
 * state.
 */
package com.fenbetec.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xdroidmvp.net.NetError;

import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.detail.BookChaptersActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.ApiResult;
import unnamed.SimpleRecyclerAdapter;
import unnamed.BookCacheManager;
import unnamed.ApiSubscriber;
import unnamed.TimeUtils;
import rx.android.schedulers.AndroidSchedulers;

public class ChangeHttpWithFailedAdapter extends SimpleRecyclerAdapter<ChangeHttpWithFailedBean.DataFailureBean, RecyclerView.ViewHolder> {
    private Recommend.RecommendBooks recommendBooks;
    private Activity activity;
    /**
     * bindItem declares a local of the same name that shadows this field, and takes the
     * current-source mark from the saved record instead.
     */
    private String sourceId;
    public ChangeHttpWithFailedAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setRecommendBooks(Recommend.RecommendBooks recommendBooks) {
        this.recommendBooks = recommendBooks;
    }
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.changehttp_item;
    }

    public void bindItem(ViewHolder holder, int position) {
        holder.bookName.setText(data.get(position).getSource().getName());
        holder.fromName.setText(data.get(position).getLast_update_content());
        holder.date.setText(TimeUtils.formatTimeAgo(data.get(position).getLast_update_time()));
        // Requires recommendBooks to be set. With no saved record for the book, no row is marked
        // as the current source and a tap saves a new record.
        BookRecordBean savedRecord = BookCacheManager.getInstance().findRecord(recommendBooks._id);
        // Final so that the dialog callback can capture it. It holds the record found at bind
        // time, not one read again when the row is tapped.
        final BookRecordBean bookRecord = savedRecord != null ? savedRecord : new BookRecordBean();
        // Taken from the record, so the mark follows whatever source was last saved for this book.
        String sourceId = bookRecord.getSourceId();
        if (data.get(position).getSource().getSource_id().equals(sourceId)) {
            holder.currentSource.setText(R.string.Current_source);
        } else {
            // Empty text clears a mark a recycled row may still show.
            holder.currentSource.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch happens only after confirmation. The negative button has no listener,
                // so cancel just closes the dialog.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.make_sure_change_the_source)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close the open reader before switching the source
                                if (ReadActivity.instance != null) {
                                    ReadActivity.instance.finish();
                                }
                                // The book's cached chapters and saved record are removed by book
                                // id before the record for the new source is written below.
                                BookCacheManager.getInstance().deleteChapters(recommendBooks._id);
                                BookCacheManager.getInstance().deleteRecord(recommendBooks._id);
                                Intent i = new Intent(activity, BookChaptersActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("book_id", recommendBooks._id);
                                bundle.putString("book_url", data.get(position).getBook_url());
                                bundle.putString("source_id", data.get(position).getSource().getSource_id());
                                bundle.putString("site_url", data.get(position).getSource().getSite_url());
                                bundle.putString("name", data.get(position).getSource().getName());
                                bundle.putSerializable("recommendBooks", recommendBooks);
                                // findRecord runs again here, after deleteRecord. The branch it
                                // picks decides whether only the source id is changed, or whether
                                // book id, source, page 0 and chapter 0 are all set. Either way
                                // the captured bookRecord is saved.
                                if (BookCacheManager.getInstance().findRecord(recommendBooks._id) != null) {
                                    bookRecord.setSourceId(data.get(position).getSource().getSource_id());
                                    BookCacheManager.getInstance().saveRecord(bookRecord);
                                } else {
                                    bookRecord.setBookId(recommendBooks._id);
                                    bookRecord.setSourceId(data.get(position).getSource().getSource_id());
                                    bookRecord.setPagePos(0);
                                    bookRecord.setChapter(0);
                                    BookCacheManager.getInstance().saveRecord(bookRecord);
                                }
                                // The request is asynchronous, so the next lines start
                                // BookChaptersActivity and finish the host without waiting for the
                                // server's answer.
                                checkExist(recommendBooks._id, data.get(position).getSource().getSource_id());
                                i.putExtras(bundle);
                                activity.startActivity(i);
                                activity.finish();

                            }
                        }).create().show();
            }
        });
    }

    /**
     * Sets the book's source to sourceId (book/set_source_num). Both onSuccess and onNext pass the
     * response to handleIsexist, and failures are ignored.
     */
    private void checkExist(String recommendBooks_id, String
            sourceId) {
        // subscribeOn runs the request on an IO thread, and observeOn delivers every callback on
        // the main thread.
        ApiProvider.getBookApi().setSourceNum(recommendBooks_id, sourceId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // Casts the result to IsexistBean; a response of any other type throws
                        // ClassCastException here.
                        handleIsexist((IsexistBean) result);
                    }

                    @Override
                    protected void onError(NetError error) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleIsexist((IsexistBean) o);
                    }
                });
    }

    private void handleIsexist(IsexistBean o) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.from_name)
        TextView fromName;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.current_source)
        TextView currentSource;

        ViewHolder(View view) {
            super(view);
            // ButterKnife.bind runs the generated binding for this holder, which fills the four
            // @BindView fields from view.
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder in this class only creates this ViewHolder.
        bindItem((ViewHolder) holder, position);
    }
}
