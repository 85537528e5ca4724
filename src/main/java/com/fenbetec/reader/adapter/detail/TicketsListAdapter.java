/*
 * Shows a numbered list of users, each row with avatar, rank number, VIP badge, level, vote count
 * and nickname. The first three entries of the supplied list are skipped. RecyclerView calls
 * onCreateViewHolder, which inflates tickets_list_item and lets ButterKnife bind the holder's
 * views. It then calls onBindViewHolder, which fills one row from list entry position + 3.
 * getItemCount subtracts the same three, so the offset must change in both places together.
 * Tapping a row opens MyBookCircleActivity for that user.
 */
package com.fenbetec.reader.adapter.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.bookinfo.TicketsListBean;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.ImageLoaderManager;

public class TicketsListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference from the constructor, so the caller's later changes to this list are what
     * the rows read.
     */
    private List<TicketsListBean.DataBean> list;

    public TicketsListAdapter(Context context, List<TicketsListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateViewHolder(group, viewType);
    }


    public ViewHolder inflateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.tickets_list_item, group, false);
        return new ViewHolder(view);
    }


    // The first three entries are shown elsewhere, so every row is offset by 3
    public void bindViewHolder(final ViewHolder holder, final int position) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE);
//        头像
        ImageLoaderManager.getInstance().loadImage(holder.mFollowImg, list.get(position + 3).getAvatar(), null);
        // Integer addition happens before string concatenation, so row 0 shows "4" and row 1 shows
        // "5", continuing after the three skipped entries.
        holder.mTvGrade.setText(4 + position + "");
//        vip
        switch (list.get(position + 3).getIsvip()) {
            case "0":
                holder.mIvIsVip.setImageResource(0);
                break;
            case "1":
                holder.mIvIsVip.setImageResource(R.drawable.month_7);
                break;
            case "2":
                holder.mIvIsVip.setImageResource(R.drawable.yearvip_4);
                break;
        }
//        等级
        holder.mTvLevel.setText("Lv" + list.get(position + 3).getLevel());
//        票数
        holder.mTicket.setText(list.get(position + 3).getTicket() + "票");
//        名字
        holder.mName.setText(list.get(position + 3).getNickname());

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, MyBookCircleActivity.class);
                // position is the final parameter captured at bind time, so the extra carries the
                // uuid of the entry this row showed when it was bound.
                i.putExtra("uuid", list.get(position+3).getUuid());
                context.startActivity(i);
            }
        });
    }


    /**
     * Fields are package-private so the ViewBinding class in this package can assign them when
     * ButterKnife.bind runs in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_grade)
        TextView mTvGrade;
        @BindView(R.id.follow_img)
        CircleImageView mFollowImg;
        @BindView(R.id.iv_isVip)
        ImageView mIvIsVip;
        @BindView(R.id.tv_level)
        TextView mTvLevel;
        @BindView(R.id.ticket)
        TextView mTicket;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.item)
        LinearLayout item;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        // Mirrors the offset in bindViewHolder: a list of ten entries gives seven rows, with rows
        // 0 to 6 showing entries 3 to 9.
        return list.size()-3;
    }
}
