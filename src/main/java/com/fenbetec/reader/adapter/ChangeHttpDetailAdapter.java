/*
 * Lists the sources a book can be read from, marks the current one, and moves the reader to the
 * source the user taps. The host must call setRecommendBooks, setActivity and setSource_id before
 * rows are bound, because bindItem reads the book id and source id and the tap handler starts the
 * next screen from activity. A tap updates or creates the book's saved record through
 * BookCacheManager. It then opens BookChaptersActivity with the book and source details and
 * finishes the host activity.
 */
package com.fenbetec.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.detail.BookChaptersActivity;
import com.fenbetec.reader.bean.ChangeHttpWithFailedBean;
import com.fenbetec.reader.bean.change.BookRecordBean;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookCacheManager;
import unnamed.TimeUtils;

public class ChangeHttpDetailAdapter extends SimpleRecyclerAdapter<ChangeHttpWithFailedBean.DataSuccessBean, RecyclerView.ViewHolder> {
    private Recommend.RecommendBooks recommendBooks;
    private Activity activity;
    /**
     * Shared by all rows: each bind replaces it with the book's saved record or a new one, and a
     * later tap on any row saves whatever the field holds at that moment.
     */
    private BookRecordBean bookRecord;
    /**
     * Compared with each row's source id to mark the current source. While it is null no row is
     * marked, because equals(null) returns false.
     */
    private String source_id;

    public ChangeHttpDetailAdapter(Context context) {
        super(context);
    }
    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public void setRecommendBooks(Recommend.RecommendBooks recommendBooks) {
        this.recommendBooks = recommendBooks;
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
        // Looks up the saved record by recommendBooks._id, so recommendBooks must be set before
        // any row is bound. When no record exists, a new empty BookRecordBean takes its place.
        if (BookCacheManager.getInstance().findRecord(recommendBooks._id) != null) {
            bookRecord = BookCacheManager.getInstance().findRecord(recommendBooks._id);
        } else {
            bookRecord = new BookRecordBean();
        }
        if (data.get(position).getSource().getSource_id().equals(source_id)) {
            holder.currentSource.setText(R.string.Current_source);
        } else {
            // Empty text clears any mark a recycled row still shows from its earlier position.
            holder.currentSource.setText("");
        }
        // A new listener replaces the one on a recycled row. It keeps this bind's position and
        // reads data.get(position) only when the row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from activity, not from the adapter's context. Its extras
                // carry the book id, the row's book_url, source_id, site_url and source name, plus
                // the RecommendBooks object as a Serializable.
                Intent i = new Intent(activity, BookChaptersActivity.class);
                Bundle data2Chapter = new Bundle();
                data2Chapter.putString("book_id", recommendBooks._id);
                data2Chapter.putString("book_url", data.get(position).getBook_url());
                data2Chapter.putString("source_id", data.get(position).getSource().getSource_id());
                data2Chapter.putString("site_url", data.get(position).getSource().getSite_url());
                data2Chapter.putString("name", data.get(position).getSource().getName());
                data2Chapter.putSerializable("recommendBooks", recommendBooks);
                // existing record: only switch the source; otherwise start reading from the beginning
                if (BookCacheManager.getInstance().findRecord(recommendBooks._id) != null) {
                    // Only the source id changes. Every other value already held in bookRecord is
                    // saved as it is.
                    bookRecord.setSourceId(data.get(position).getSource().getSource_id());
                    BookCacheManager.getInstance().saveRecord(bookRecord);
                } else {
                    bookRecord.setBookId(recommendBooks._id);
                    bookRecord.setSourceId(data.get(position).getSource().getSource_id());
                    bookRecord.setPagePos(0);
                    bookRecord.setChapter(0);
                    BookCacheManager.getInstance().saveRecord(bookRecord);
                }
                i.putExtras(data2Chapter);
                activity.startActivity(i);
                // finish runs after startActivity, so this list closes and BookChaptersActivity
                // takes its place.
                activity.finish();
            }
        });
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
