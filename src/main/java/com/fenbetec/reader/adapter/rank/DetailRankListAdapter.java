/*
 * Shows ranked books from RankTypeListBean.DataBean entries. Each row has a cover, title, author
 * line, one-line introduction, serialising or finished status, latest chapter, and a button styled
 * by whether the book is already on the shelf. context, data, getString and getColor are inherited
 * from SimpleRecyclerAdapter. Its overrides createHolder and getLayoutId return this ViewHolder
 * and the book_rank_item layout. onBindViewHolder casts the holder to this ViewHolder and fills it
 * from the entry at that position. Tapping a row opens BookDetailActivity for the book, and
 * tapping the button passes the entry to BookRepository.addRankBook.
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
import com.fenbetec.reader.bean.rank.RankTypeListBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookRepository;
import com.bumptech.glide.Glide;

public class DetailRankListAdapter extends SimpleRecyclerAdapter {
    private String sourceId;
    private String token;

    @Override
    public RecyclerView.ViewHolder createHolder(View inflate) {
        // Routes the inherited holder factory to this class's own ViewHolder, which
        // onBindViewHolder later casts back.
        return createViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public DetailRankListAdapter(Context context, String sourceId, String token) {
        super(context);
        this.sourceId = sourceId;
        this.token = token;
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_rank_item;
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        // Every entry in data must be a RankTypeListBean.DataBean, or this cast throws
        // ClassCastException.
        final RankTypeListBean.DataBean rankBook = (RankTypeListBean.DataBean) data.get(position);
        holder.bookName.setText(rankBook.getName());

        // The default_book drawable shows while the cover loads and also stays if loading fails.
        Glide.with(context)
                .load(rankBook.getCover())
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.cover);

        holder.type.setText(String.format(getString(R.string.author_who), rankBook.getAuthor()));
        holder.tvLatestChapters.setText(rankBook.getLast_update_content());
        // Line breaks are removed so the introduction reads as one run of text, for example "Line
        // one\nLine two" becomes "Line oneLine two".
        holder.introduction.setText(rankBook.getDescription().replace("\n", ""));
        // finish_type arrives as a string. "0" selects the serialising label and style, any other
        // number selects the finished one, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(rankBook.getFinish_type()) == 0) {
            holder.tvState.setText(R.string.Serialization);
            holder.tvState.setBackgroundResource(R.drawable.tv_classify);
            holder.tvState.setTextColor(getColor(R.color.nor1));
        } else {
            holder.tvState.setText(R.string.have_finished);
            holder.tvState.setBackgroundResource(R.drawable.tv_classify_per);
            holder.tvState.setTextColor(getColor(R.color.myred));
        }

        // Only the exact string "1" counts as already on the shelf; any other non-null value gets
        // the join-shelf text and shape.
        if (((RankTypeListBean.DataBean) data.get(position)).getIs_exsit_book_shelf().equals("1")) {
            holder.mAddCase.setText(getString(R.string.already_added));
            holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape_2);
        } else {
            holder.mAddCase.setText(getString(R.string.book_read_join_the_book_shelf));
            holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the detail screen that BookDetailActivity.instance refers to, if any,
                // before starting a new one for this book.
                if (BookDetailActivity.instance != null) {
                    BookDetailActivity.instance.finish();
                }
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the book id, name and uri under the keys book_id,
                // book_name and uri.
                bundle.putString("book_id", rankBook.getBook_main_id());
                bundle.putString("book_name", rankBook.getName());
                bundle.putString("uri", rankBook.uri);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.mAddCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the entry again through the captured position at click time instead of
                // reusing rankBook, so it takes whatever data holds at that index when clicked.
                RankTypeListBean.DataBean dataBean = (RankTypeListBean.DataBean) DetailRankListAdapter.this.data.get(position);
                BookRepository.INSTANCE.addRankBook(dataBean);
            }
        });
    }

    /**
     * Fields stay package-private so the matching ViewBinding class in this package can assign
     * them when ButterKnife.bind runs below.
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
