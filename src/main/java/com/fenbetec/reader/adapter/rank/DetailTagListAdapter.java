/*
 * Shows TagsListBean.TagBook entries as book rows in the same book_rank_item layout as the rank
 * list. Each row has a cover, title, author line, one-line introduction and status, and a
 * latest-chapter line that is hidden when there is none. SimpleRecyclerAdapter supplies context,
 * data, getString and getColor; createHolder and getLayoutId return this ViewHolder and the
 * layout. The add button always gets the join-shelf look here, because no shelf flag is read.
 * Tapping the button passes the entry to BookRepository.addTagBook, and tapping the row opens
 * BookDetailActivity with the book's _id, title and uri.
 */
package com.fenbetec.reader.adapter.rank;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.detail.BookDetailActivity;
import com.fenbetec.reader.bean.rank.TagsListBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookRepository;
import com.bumptech.glide.Glide;

public class DetailTagListAdapter extends SimpleRecyclerAdapter {
    private String sourceId;
    private String token;

    @Override
    public RecyclerView.ViewHolder createHolder(View inflate) {
        return createViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public DetailTagListAdapter(Context context, String sourceId, String token) {
        super(context);
        this.sourceId = sourceId;
        this.token = token;
    }

    public DetailTagListAdapter.ViewHolder createViewHolder(View view) {
        return new DetailTagListAdapter.ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_rank_item;
    }

    public void bindViewHolder(final DetailTagListAdapter.ViewHolder holder, final int position) {
        // Every entry in data must be a TagsListBean.TagBook, or this cast throws
        // ClassCastException.
        final TagsListBean.TagBook tagBook = (TagsListBean.TagBook) data.get(position);
        holder.bookName.setText(tagBook.title);
        Glide.with(context)
                .load(tagBook.cover)
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.cover);
        holder.type.setText(String.format(getString(R.string.author_who), tagBook.author));
        // A null or empty lastChapter hides the line. The else branch sets VISIBLE explicitly
        // because a recycled row may still be GONE from an earlier book without a chapter.
        if (tagBook.lastChapter == null || 1 > tagBook.lastChapter.length()) {
            holder.tvLatestChapters.setVisibility(View.GONE);
        } else {
            holder.tvLatestChapters.setVisibility(View.VISIBLE);
            holder.tvLatestChapters.setText(tagBook.lastChapter);
        }
        // Line breaks are stripped so "a\nb" shows as "ab" in the introduction.
        holder.introduction.setText(tagBook.shortIntro.replace("\n", ""));
        // status is an int here: 0 gives the serialising label and colours, and any other value
        // gives the finished ones.
        if (tagBook.status == 0) {
            holder.tvState.setText(R.string.Serialization);
            holder.tvState.setBackgroundResource(R.drawable.tv_classify);
            holder.tvState.setTextColor(getColor(R.color.nor1));
        } else {
            holder.tvState.setText(R.string.have_finished);
            holder.tvState.setBackgroundResource(R.drawable.tv_classify_per);
            holder.tvState.setTextColor(getColor(R.color.myred));
        }

        {
            // Set on every bind, with no shelf check, so a recycled button always shows the
            // join-shelf text and shape.
            holder.mAddCase.setText(getString(R.string.book_read_join_the_book_shelf));
            holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any detail screen held in BookDetailActivity.instance before opening a
                // new one for this book.
                if (BookDetailActivity.instance != null) {
                    BookDetailActivity.instance.finish();
                }
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("book_id", tagBook._id);
                bundle.putString("book_name", tagBook.title);
                bundle.putString("uri", tagBook.uri);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.mAddCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the entry at click time through the captured position rather than reusing
                // tagBook, so it reflects data as it is then.
                TagsListBean.TagBook tb = (TagsListBean.TagBook) data.get(position);
                BookRepository.INSTANCE.addTagBook(tb);
            }
        });
    }

    /**
     * Package-private fields let the ViewBinding class in this package assign them during
     * ButterKnife.bind in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.showCheckBox)
        TextView type;
        @BindView(R.id.introduction)
        TextView introduction;
        @BindView(R.id.tv_state)
        TextView tvState;
        @BindView(R.id.add_case)
        TextView mAddCase;
        @BindView(R.id.tv_Latest_chapters)
        TextView tvLatestChapters;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
