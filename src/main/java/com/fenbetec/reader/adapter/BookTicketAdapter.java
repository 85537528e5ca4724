/*
 * Shows vote ranking entries, one boo_ticket_item row each, with the entry text, its ticket count
 * and a row background that alternates. createHolder wraps each row view in ViewHolder, and
 * onBindViewHolder narrows it and hands it to bindItem.
 */
package com.fenbetec.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.VoteRankBooksBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;

public class BookTicketAdapter extends SimpleRecyclerAdapter<VoteRankBooksBean.DataBean, RecyclerView.ViewHolder> {
    public BookTicketAdapter(Context context) {
        super(context);
    }


    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.boo_ticket_item;
    }

    public void bindItem(ViewHolder holder, int position) {
        holder.action.setText(data.get(position).getContent());
        holder.num.setText(data.get(position).getTicket());
        // alternate the row background
        if (position % 2 == 0) {
            // Even positions get shupiao2 and odd positions get shupiao1, so positions 0, 1 and 2
            // show shupiao2, shupiao1 and shupiao2. Both branches set a background, so a recycled
            // row never keeps the one from its earlier position.
            holder.mLinearLayout.setBackgroundResource(R.drawable.shupiao2);
        } else {
            holder.mLinearLayout.setBackgroundResource(R.drawable.shupiao1);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.action)
        TextView action;
        @BindView(R.id.num)
        TextView num;
        @BindView(R.id.ll)
        LinearLayout mLinearLayout;

        ViewHolder(View view) {
            super(view);
            // ButterKnife.bind runs the generated binding for this holder, which fills action, num
            // and mLinearLayout from view.
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder in this class only creates this ViewHolder.
        bindItem((ViewHolder) holder, position);
    }
}
