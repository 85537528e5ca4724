/*
 * Binds one row per discussion: the time since it was created, the book name, comment and like
 * counts, the content text and a cover image with rounded corners. Tapping a row opens
 * CommentDetailActivity for that row's comment.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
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

import com.fenbetec.reader.activity.detail.CommentDetailActivity;
import com.fenbetec.reader.bean.login.MyBookdiscussBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import unnamed.RoundedCornerTransformation;
import unnamed.TimeUtils;

public class UserDiscussAdapter extends SimpleRecyclerAdapter<MyBookdiscussBean.DataBean, UserDiscussAdapter.ViewHolder> {
    public UserDiscussAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_discuss_item;
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The row's create date is passed through TimeUtils.formatTimeAgo, and the result is shown
        // as the time text.
        holder.time.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
        // The name is wrapped in book-title brackets, so a name X shows as 《X》.
        holder.title.setText("《" + data.get(position).getName() + "》");
        holder.comment.setText(data.get(position).getComment_num());
        holder.like.setText(data.get(position).getLike_num());
        holder.introduction.setText(data.get(position).getContent());
        // The cover is drawn through RoundedCornerTransformation with an argument of 4.
        // default_book is shown while the image loads and when loading fails.
        Glide.with(context)
                .load(data.get(position).getCover())
                .transform(new BitmapTransformation[]{
                        new RoundedCornerTransformation(context,4)
                })
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.cover);
        // The listener captures this bind's position and reads the comment id from data when the
        // row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The comment id goes into the Intent extras under the key "comment_id".
                bundle.putString("comment_id", data.get(position).getComment_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The constructor passes the row view to RecyclerView.ViewHolder and then fills the annotated
     * fields with ButterKnife.bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.nick_name)
        TextView title;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.like)
        TextView like;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.introduction)
        TextView introduction;

        ViewHolder(View view) {
            super (view);
            ButterKnife.bind(this, view);
        }
    }
}
