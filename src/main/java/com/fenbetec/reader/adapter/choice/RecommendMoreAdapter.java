/*
 * Shows a longer list of recommended books with cover, newest chapter, ongoing/finished state,
 * author, description and an add-to-shelf button. Rows are bound by position from the shared data
 * list. The button's label and style come from the bean's shelf flag. Tapping the row opens book
 * details by main id, and tapping the button hands the bean to
 * BookRepository.INSTANCE.addTicketBook.
 */
package com.fenbetec.reader.adapter.choice;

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
import com.fenbetec.reader.bean.choice.TicketListBookBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookRepository;
import com.bumptech.glide.Glide;

public class RecommendMoreAdapter extends SimpleRecyclerAdapter<TicketListBookBean.DataBean, RecyclerView.ViewHolder> {

    private String userId;
    private String token;

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createRecommendMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendMore((ViewHolder) holder, position);
    }

    public RecommendMoreAdapter(Context context, String userId, String token) {
        super(context);
        this.userId = userId;
        this.token = token;
    }

    public ViewHolder createRecommendMoreHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_more_item;
    }

    /**
     * position is captured final, so both listeners read data at that index at click time.
     */
    public void bindRecommendMore(ViewHolder holder, final int position) {
        Glide.with(context)
                .load(data.get(position).getCover())
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.mCover);
        // Shows the last update content from the bean as the newest-chapter line.
        holder.newest.setText(data.get(position).getLast_update_content());
        // "1" means ongoing; every other value shows finished. Colors come from resources here,
        // unlike the fixed ARGB colors in RecommendAdapter.
        if (data.get(position).getFinish_type().equals("1")) {
            holder.mState.setText("連載中");
            holder.mState.setTextColor(getColor(R.color.nor1));
        } else {
            holder.mState.setText("完結");
            holder.mState.setTextColor(getColor(R.color.dark_red));
        }

        holder.mNickName.setText(data.get(position).getName());
        holder.mAuthor.setText(data.get(position).getAuthor());
        holder.mIntroduction.setText(data.get(position).getDescription());

        // The shelf flag is a string; only "1" shows the already-added label and the second shape,
        // and a null value throws NullPointerException.
        if (data.get(position).getIs_exsit_book_shelf().equals("1")) {
            holder.mAddCase.setText(getString(R.string.already_added));
            holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape_2);
        } else {
            holder.mAddCase.setText(getString(R.string.book_read_join_the_book_shelf));
            holder.mAddCase.setBackgroundResource(R.drawable.recommend_more_shape);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("book_id", data.get(position).getBook_main_id());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        // The whole bean is passed to the repository, not just its id.
        holder.mAddCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TicketListBookBean.DataBean  dataBean =  data.get(position);
                BookRepository.INSTANCE.addTicketBook(dataBean);
            }
        });

    }

    /**
     * Holds the seven views of one recommend_more_item row, set by ButterKnife.bind in the
     * constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.nick_name)
        TextView mNickName;
        @BindView(R.id.newest_chapter)
        TextView newest;
        @BindView(R.id.tv_state)
        TextView mState;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.add_case)
        TextView mAddCase;
        @BindView(R.id.introduction)
        TextView mIntroduction;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
