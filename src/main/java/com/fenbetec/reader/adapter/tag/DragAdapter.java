/*
 * Shows the tag strings in the public mList, one TextView row each. Tapping a row posts a
 * CategorySelectEvent carrying the row index and sex, then starts MainActivity. context and
 * inflater are taken from the parent whenever a holder is created, so click handling depends on at
 * least one holder having been inflated.
 */
package com.fenbetec.reader.adapter.tag;

import unnamed.AppLogger;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.fenbetec.reader.MainActivity;
import com.v3reader.book.R;

import java.util.List;

import unnamed.EventBus;
import unnamed.CategorySelectEvent;
import butterknife.ButterKnife;

public class DragAdapter extends RecyclerView.Adapter {
    public static boolean dragging = false;
    private Context context;
    private LayoutInflater inflater;

    // 组件数据列表
    public List<String> mList;

    private String sex;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DragViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    public DragViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        inflater = LayoutInflater.from(context);
        // With a null parent the layout's root LayoutParams are not applied to the inflated row.
        View view = inflater.inflate(R.layout.tag_item, null);
        return new DragViewHolder(view);
    }

    public void bindItem(DragViewHolder holder, final int position) {
        holder.tagItemTxt.setText(mList.get(position));
        AppLogger.logDebugWithTag("onBindViewHolder", position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the event carries the index from
                // that bind.
                EventBus.getDefault().post(new CategorySelectEvent(position, sex));
                context.startActivity(new Intent(context, MainActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must be assigned before the adapter is queried, because a null list throws here.
        return mList.size();
    }

    public static class DragViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tag)
        TextView tagItemTxt;

        public DragViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }
}
