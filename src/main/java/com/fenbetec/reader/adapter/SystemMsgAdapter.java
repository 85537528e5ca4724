/*
 * Lists system messages, showing each SystemMsgBean.DataBean with title, content and date text,
 * plus a background image on alternate rows. createHolder wraps the row in a ViewHolder, and
 * onBindViewHolder casts it and calls bindItem. A row click starts SystemMsgDetailActivity with
 * the whole message bean in the extras under the key msg.
 */
package com.fenbetec.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.login.SystemMsgDetailActivity;
import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.v3reader.book.R;


import unnamed.SimpleRecyclerAdapter;

public class SystemMsgAdapter extends SimpleRecyclerAdapter<SystemMsgBean.DataBean, RecyclerView.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.system_title)
        TextView systemTitle;
        @BindView(R.id.cover)
        ImageView mImageView;
        @BindView(R.id.system_content)
        TextView systemContent;
        @BindView(R.id.tv_date)
        TextView mtvDate;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(View root) {
        return createViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public SystemMsgAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.system_msg_item;
    }

    public void bindItem(ViewHolder holder, final int position) {

        holder.systemTitle.setText(data.get(position).getTitle());
        holder.systemContent.setText(data.get(position).getContent());
        // The create date is shown as stored, without the relative formatting used for follow
        // notices.
        holder.mtvDate.setText(data.get(position).getCreate_date());

        // Even positions get the drawable and odd positions clear it with resource 0. The else
        // branch is needed because a recycled holder may still carry the drawable from an even
        // row. For example, position 4 shows the drawable and position 5 does not.
        if (position%2 == 0){
            holder.mImageView.setBackgroundResource(R.drawable.chart_16);
        }else {
            holder.mImageView.setBackgroundResource(0);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SystemMsgDetailActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires DataBean to be Serializable, and the detail screen must
                // read it back under the same key, msg.
                bundle.putSerializable("msg", data.get(position));
                intent.putExtras(bundle);   //将Bundle装入intent中
                context.startActivity(intent);
            }
        });
    }


}
