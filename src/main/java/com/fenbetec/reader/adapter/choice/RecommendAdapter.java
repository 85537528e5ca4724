/*
 * Shows recommended books in a list, each with a rounded cover, the book name, author, description
 * and a colored ongoing/finished label. Rows are bound by position from the shared data list.
 * Tapping a row opens the book detail screen keyed by the book's main id.
 */
package com.fenbetec.reader.adapter.choice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import unnamed.RoundedCornerTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

public class RecommendAdapter extends SimpleRecyclerAdapter<TicketListBookBean.DataBean, RecyclerView.ViewHolder> {


    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createRecommendHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommend((ViewHolder) holder, position);
    }

    public RecommendAdapter(Context context) {
        super(context);
    }

    public ViewHolder createRecommendHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_item;
    }

    /**
     * position is final so the click listener can index data when the tap happens.
     */
    public void bindRecommend(ViewHolder holder, final int position) {
        // A RoundedCornerTransformation with value 4 rounds the cover. The default book image is
        // used both while loading and when the load fails.
        Glide.with(context)
                .load(data.get(position).getCover())
                .placeholder(R.drawable.default_book)
                .bitmapTransform(new Transformation[]{new RoundedCornerTransformation(context,4)})
                .error(R.drawable.default_book)
                .into(holder.mCover);
        // Only the exact string "1" gives the ongoing label; any other value, including "0" or "",
        // shows finished. A null finish_type throws NullPointerException here.
        if (data.get(position).getFinish_type().equals("1")) {
            holder.mState.setText("連載中");
            holder.mState.setTextColor(Color.argb(255,67,130,143));
        } else {
            holder.mState.setText("完結");
            holder.mState.setTextColor(Color.argb(255,174,155,36));
        }

        holder.mNickName.setText(data.get(position).getName());
        holder.mAuthor.setText(data.get(position).getAuthor());
        holder.mIntroduction.setText(data.get(position).getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen is keyed by book_main_id, not by any other id on the bean.
                bundle.putString("book_id", data.get(position).getBook_main_id());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

    }

    /**
     * Views of one recommend_item row; the fields stay package-visible so the binding class can
     * set them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.nick_name)
        TextView mNickName;
        @BindView(R.id.state)
        TextView mState;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.introduction)
        TextView mIntroduction;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
