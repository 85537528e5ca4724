/*
 * Lists purchasable items, each row showing price, title and description, and lets the user pick
 * one. The selection is kept in mList, one Boolean per position. A row click rebuilds that list
 * with only the clicked position true, stores that item's product id, and redraws every row.
 * bindItem then turns each flag into the container's selected state.
 */
package com.fenbetec.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.SkuDetailBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SimpleRecyclerAdapter;

public class GoodsAdapter extends SimpleRecyclerAdapter<SkuDetailBean, RecyclerView.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_description)
        TextView mTvDescription;
        @BindView(R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.ll)
        LinearLayout mLinearLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Selection flags, indexed by position, which stay empty until the first click.
     */
    private List<Boolean> mList = new ArrayList<>(data.size());
    /**
     * Product id of the most recently clicked item; it stays null until the first click.
     */
    private String productId;

    @Override
    public RecyclerView.ViewHolder createHolder(View root) {
        return createViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public GoodsAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goods_item;
    }

    public void bindItem(ViewHolder holder, final int position) {
        holder.mTvPrice.setText(data.get(position).getPrice());
        holder.mTvTitle.setText(data.get(position).getTitle());
        holder.mTvDescription.setText(data.get(position).getDescription());
        // Positions beyond mList read as unselected. Before any click mList has size 0, so every
        // row shows as unselected.
        holder.mLinearLayout.setSelected(position < mList.size() ? mList.get(position) : false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills the list with one false per data item so that set(position, true) stays
                // in range. With 3 items and a click on row 1, the list becomes false, true,
                // false.
                mList.clear();
                for (int i = 0; i < data.size(); i++) {
                    mList.add(i, false);
                }

                mList.set(position, true);
                productId = data.get(position).getProductId();
                // Redraws all rows so the previously selected row also loses its selected state.
                notifyDataSetChanged();
            }
        });

    }

}
