/*
 * Lists books from the reading history, showing title, date and author for each entry from the
 * shared data list. Tapping a row opens the book detail screen with the book id, plus the stored
 * URI when one is present.
 */
package com.fenbetec.reader.adapter.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.bean.browser.borwserHistory;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;

public class MyReadHistoryAdapter extends SimpleRecyclerAdapter<borwserHistory, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createReadHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReadHistory((ViewHolder) holder, position);
    }

    public MyReadHistoryAdapter(Context context) {
        super(context);
    }

    public ViewHolder createReadHistoryHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_read_history;
    }

    /**
     * position is captured final, so the click handler reads data at that index when the tap
     * happens.
     */
    public void bindReadHistory(ViewHolder holder, final int position) {
        holder.mTvTitle.setText(data.get(position).getBookName());
        holder.mDate.setText(data.get(position).getDate());
        // The author text is shown after a fixed Chinese label prefix.
        holder.mAuthor.setText("作者 :" + data.get(position).getAuthor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();

                String uri = data.get(position).getUri();
                // The id is turned into a string by concatenation, because the detail screen
                // receives it as a String extra.
                bundle.putString("book_id", "" + data.get(position).getBookId());
                // The URI is added only when it is non-null and longer than three characters:
                // "abcd" is passed, while "abc", "" or null leave the extra out.
                if (uri != null && uri.length() > 3) {
                    bundle.putString("uri", "" + data.get(position).getUri());
                }

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Views of one item_read_history row, filled by ButterKnife.bind in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.date)
        TextView mDate;
        @BindView(R.id.author)
        TextView mAuthor;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
