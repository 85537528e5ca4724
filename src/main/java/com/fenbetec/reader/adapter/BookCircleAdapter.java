/*
 * Shows circle posts from the inherited data list, one circle_book_item row per post. createHolder
 * wraps each row view in ViewHolder, and onBindViewHolder narrows that holder and passes it to
 * bindItem. bindItem fills the avatar, nickname, VIP badge, post text, related text and relative
 * date, and sets the row's tap action.
 */
package com.fenbetec.reader.adapter;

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

import com.fenbetec.reader.bean.login.NoticeListBean;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ArticleDetailActivity;
import unnamed.ArticleClickEvent;
import unnamed.SimpleRecyclerAdapter;
import unnamed.EventBus;
import unnamed.TimeUtils;

/**
 * Lists circle posts, one circle_book_item row each. Tapping a row opens the post in
 * ArticleDetailActivity and posts an ArticleClickEvent.
 */
public class BookCircleAdapter extends SimpleRecyclerAdapter<NoticeListBean.DataBean, RecyclerView.ViewHolder> {
    public BookCircleAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.circle_book_item;
    }

    /**
     * Reads data.get(position) again for every field, so position must be a valid index into data
     * whenever this runs.
     */
    public void bindItem(ViewHolder holder, int position) {
        // Glide loads the avatar URL into the circular image view, and shows weideng both while
        // loading and when the load fails.
        Glide.with(context)
                .load(data.get(position).getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng)
                .into(holder.followImg);
        holder.tvUser.setText(data.get(position).getNickname());
        // Chooses the badge from the isvip string: "0" hides it, "1" shows the month badge and "2"
        // the year badge. Any other value leaves the image and visibility as they were.
        switch (data.get(position).getIsvip()) {
            case "0":
                holder.ivIsVip.setImageResource(R.drawable.monthvip_15);
                // INVISIBLE rather than GONE keeps the badge's space in the layout, so the other
                // views in the row stay in place whether or not a badge shows.
                holder.ivIsVip.setVisibility(View.INVISIBLE);
                break;
            case "1":
                holder.ivIsVip.setImageResource(R.drawable.monthvip_15);
                holder.ivIsVip.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.ivIsVip.setImageResource(R.drawable.yearvip_15);
                holder.ivIsVip.setVisibility(View.VISIBLE);
                break;
        }
        holder.tvSelfContent.setText(data.get(position).getContent());
        holder.follow.setText(data.get(position).getAbout_content());
        holder.followDate.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
        // Setting a new listener on each bind replaces any listener a recycled row still had. The
        // listener keeps this bind's position and reads the post at tap time, passing its args_id
        // as the Article_id extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ArticleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Article_id", data.get(position).getArgs_id());
                i.putExtras(bundle);
                context.startActivity(i);
                EventBus.getDefault().post(new ArticleClickEvent());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.follow_img)
        CircleImageView followImg;
        @BindView(R.id.follow_date)
        TextView followDate;
        @BindView(R.id.follow)
        TextView follow;
        @BindView(R.id.tv_user)
        TextView tvUser;
        @BindView(R.id.tv_self_content)
        TextView tvSelfContent;
        @BindView(R.id.iv_isVip)
        ImageView ivIsVip;
        @BindView(R.id.tv_level)
        TextView tvLevel;

        ViewHolder(View view) {
            super(view);
            // ButterKnife.bind finds the matching generated binding class for this holder and runs
            // it, which fills the @BindView fields from view.
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder in this class only ever creates this adapter's
        // ViewHolder.
        bindItem((ViewHolder) holder, position);
    }
}
