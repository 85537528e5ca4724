/*
 * Shows follow and comment notices in a RecyclerView, one row for each NoticeListBean.DataBean in
 * the base adapter's data list. createHolder wraps a row view in a ViewHolder whose views
 * ButterKnife binds, and onBindViewHolder casts that holder and passes it to bindItem. bindItem
 * fills in the avatar, nickname, VIP badge, about-content text, content text and relative time. It
 * also sets a row click that opens the comment detail screen and posts an event.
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

import com.fenbetec.reader.activity.detail.CommentDetailActivity;
import com.fenbetec.reader.bean.login.NoticeListBean;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.SimpleRecyclerAdapter;
import unnamed.EventBus;
import com.bumptech.glide.Glide;
import unnamed.CommentNoticeOpenedEvent;
import unnamed.TimeUtils;

public class FollowMsgAdapter extends SimpleRecyclerAdapter<NoticeListBean.DataBean, RecyclerView.ViewHolder> {

    /**
     * Row views are bound by ButterKnife.bind in the constructor, and the annotation ids match
     * those used by FollowMsgAdapter$ViewHolder_ViewBinding.
     */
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
        ImageView isVip;
        @BindView(R.id.discuss_position)
        TextView tvLevel;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public RecyclerView.ViewHolder createHolder(View root) {
        // Delegates to createViewHolder so the base class receives this adapter's own ViewHolder
        // type, which onBindViewHolder later casts back.
        return createViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder produces only this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public FollowMsgAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.discuss_follow_item;
    }

    public void bindItem(ViewHolder holder, int position) {

        context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Loads the avatar URL into the round image view, showing the same drawable while loading
        // and when loading fails.
        Glide.with(context)
                .load(data.get(position).getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng).
                into(holder.followImg);
        holder.tvUser.setText(data.get(position).getNickname());
        // Picks the badge from the isvip string. "0" sets the month badge but hides it with
        // INVISIBLE, so the row keeps its space. "1" shows the month badge and "2" shows the year
        // badge. Any other value leaves the badge as the recycled row last had it, and a null
        // value throws from the string switch.
        switch (data.get(position).getIsvip()){
            case "0":
                holder.isVip.setImageResource(R.drawable.monthvip_15);
                holder.isVip.setVisibility(View.INVISIBLE);
                break;
            case "1":
                holder.isVip.setImageResource(R.drawable.monthvip_15);
                holder.isVip.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.isVip.setImageResource(R.drawable.yearvip_15);
                holder.isVip.setVisibility(View.VISIBLE);
                break;
        }
        String comm_x = data.get(position).getAbout_content();
        holder.tvSelfContent.setText(comm_x);
        holder.follow.setText(data.get(position).getContent());
        holder.followDate.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));

        // The listener captures the position given at bind time and reads data at that index when
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives this notice's args id under the key comment_id.
                String comment_id = data.get(position).getArgs_id();
                bundle.putString("comment_id", comment_id);
                intent.putExtras(bundle);   //将Bundle装入intent中
                context.startActivity(intent);
                // Posts an event carrying no data besides its type on the default EventBus, so any
                // subscriber can react to a comment notice being opened.
                EventBus.getDefault().post(new CommentNoticeOpenedEvent());
            }
        });
    }
}
