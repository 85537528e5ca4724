/*
 * Lists the other sources a book can be read from, one row per source, and lets the reader switch
 * to one. Each row shows the source name, the latest update text, how long ago it updated, and a
 * current-source label taken from the saved reading record. The host must call setRecommendBooks
 * before any row binds and setActivity before a tap. On confirmation, a tap clears the book's
 * cached chapters and record, saves a record pointing at the chosen source, reports the switch
 * through updateBookSource and restarts the reader.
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
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.SimpleRecyclerAdapter;
import unnamed.BookCacheManager;
import unnamed.TimeUtils;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiSubscriber;
import unnamed.ApiResult;

public class ChangeHttpWithSuccessAdapter extends SimpleRecyclerAdapter<ChangeHttpWithFailedBean.DataSuccessBean, ChangeHttpWithSuccessAdapter.ViewHolder> {

    /**
     * Book being read. Its _id keys the cache lookups and the server update, and its uri is
     * overwritten with the chosen source's book URL before it is passed to the reader.
     */
    private Recommend.RecommendBooks recommendBooks;
    private Activity activity;
    /**
     * Passed through unchanged to the reader under the key chapterName.
     */
    private String chapterName;
    private String chapterId;

    public ChangeHttpWithSuccessAdapter(Context context) {
        super(context);
    }

    @Override
    public ChangeHttpWithSuccessAdapter.ViewHolder createHolder(View view) {
        return new ChangeHttpWithSuccessAdapter.ViewHolder(view);
    }

    public void setRecommendBooks(Recommend.RecommendBooks recommend) {
        this.recommendBooks = recommend;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Used as the Intent's context and finished after the reader starts, so the screen hosting
     * this list closes on a switch.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.changehttp_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bookName.setText(data.get(position).getSource().getName());
        holder.fromName.setText(data.get(position).getLast_update_content());
        holder.date.setText(TimeUtils.formatTimeAgo(data.get(position).getLast_update_time()));
        // The saved record for recommendBooks._id decides which row is labelled as the current
        // source. With no saved record no row is labelled, and a tap saves a new record.
        BookRecordBean savedRecord = BookCacheManager.getInstance().findRecord(recommendBooks._id);
        final BookRecordBean bookRecord = savedRecord != null ? savedRecord : new BookRecordBean();
        String sourceId = bookRecord.getSourceId();
        if (data.get(position).getSource().getSource_id().equals(sourceId)) {
            holder.currentSource.setText(R.string.Current_source);
        } else {
            holder.currentSource.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.make_sure_change_the_source)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any open reader is finished first, so the one started below
                                // replaces it.
                                if (ReadActivity.instance != null)
                                    ReadActivity.instance.finish();
                                // Cached chapters belong to the old source, so they are dropped.
                                // The record is deleted here, but the same bookRecord object,
                                // captured when the row was bound, is saved again below with the
                                // new source id and page position 0.
                                BookCacheManager.getInstance().deleteChapters(recommendBooks._id);
                                BookCacheManager.getInstance().deleteRecord(recommendBooks._id);
                                Intent intent = new Intent(activity, ReadActivity.class);
                                Bundle bundle = new Bundle();
                                // position is the value captured when this row was bound.
                                ChangeHttpWithFailedBean.DataSuccessBean resultsBeanX = data.get(position);
                                String sourceId = resultsBeanX.getSource().getSource_id();
                                recommendBooks.uri = resultsBeanX.getBook_url();
                                // The reader receives the chosen source's chapter id and book URL,
                                // the chapter name set by the host, the marker change under from,
                                // and the updated recommendBooks.
                                bundle.putString("chapter_id", resultsBeanX.getItem().getChapter_id());
                                bundle.putString("uri", resultsBeanX.getBook_url());
                                bundle.putString("chapterName", chapterName);
                                bundle.putString("from", "change");
                                bundle.putSerializable("recommendBooks", recommendBooks);
                                bookRecord.setBookId(recommendBooks._id);
                                bookRecord.setSourceId(sourceId);
                                bookRecord.setPagePos(0);
                                BookCacheManager.getInstance().saveRecord(bookRecord);
                                // The server update is asynchronous; the reader starts without
                                // waiting for its reply.
                                updateBookSource(recommendBooks._id, sourceId);
                                intent.putExtras(bundle);
                                ReadActivity.startReadActivity(activity, intent);
                                activity.finish();
                            }
                        })
                        .create().show();

            }
        });
    }

    /**
     * Sends the book id and the chosen source id to setSourceNum on an io thread and receives the
     * reply on the main thread. Both onSuccess and onNext cast the reply to IsexistBean and pass
     * it to onResult, whose body is empty. onError is empty too, so neither outcome changes local
     * state or the UI.
     */
    private void updateBookSource(String id, String sourceId) {
        ApiProvider.getBookApi().setSourceNum(id, sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(ApiResult o) {
                        onResult((IsexistBean) o);
                    }

                    @Override
                    protected void onError(NetError error) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((IsexistBean) o);
                    }

                    public void onResult(IsexistBean isexistBean) {

                    }
                });
    }

    /**
     * Holds the four labels of one row; ButterKnife.bind fills them by id in the constructor.
     */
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
            ButterKnife.bind(this, view);
        }
    }
}
