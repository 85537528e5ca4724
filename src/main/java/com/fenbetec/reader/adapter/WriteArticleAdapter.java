/*
 * Shows up to 12 chosen books as tiles, followed by one add tile while fewer than 12 are held.
 * getItemCount reports one more than the data size when that size is below 12, and bindItem
 * recognises the extra position as the add tile. Clicking the add tile opens ChoiceBookActivity.
 * Clicking a book tile removes that book and redraws the list, which brings the add tile back once
 * the count drops below 12.
 */
package com.fenbetec.reader.adapter;

import com.bumptech.glide.Glide;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.circle.ChoiceBookActivity;
import com.fenbetec.reader.bean.ChoiceListBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import com.bumptech.glide.Glide;

public class WriteArticleAdapter extends SimpleRecyclerAdapter<ChoiceListBean, RecyclerView.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_img)
        ImageView bookImg;
        @BindView(R.id.delete)
        ImageView delete;
        @BindView(R.id.tv_progress)
        TextView tvProgress;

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


    public void bindItem(ViewHolder holder, final int position) {

        // Only the extra tile from getItemCount can have a position at data.size(), and that tile
        // exists only when fewer than 12 books are held. With 3 books, positions 0 to 2 are books
        // and position 3 is the add tile.
        if (position >= data.size() && data.size() < 12) {
            // The add tile hides the delete icon and name text and shows the add drawable in the
            // cover slot. The else branch makes both views visible again for recycled holders.
            holder.delete.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.bookImg.setImageResource(R.drawable.shujiatianjia);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(data.get(position).getCover())
                    .into(holder.bookImg);
            holder.tvProgress.setText(data.get(position).getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the bind-time test on the captured position to tell the add tile apart
                // from a book tile.
                if (position >= data.size() && data.size() < 12) {
                    context.startActivity(new Intent(context, ChoiceBookActivity.class));

                } else {
                    // Removes the book at the bind-time position. notifyDataSetChanged then
                    // rebinds every tile, so the captured positions match the shortened list
                    // again.
                    data.remove(position);
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * This constructor is protected, so only subclasses or code in the same package can create
     * this adapter.
     */
    protected WriteArticleAdapter() {
        super(null);
    }

    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.write_article_item;
    }

    @Override
    public int getItemCount() {
        // With 5 books the list has 6 tiles. With 12 or more books the count is capped at 12, so
        // no add tile appears and any book past the twelfth is not shown.
        return data.size() < 12 ? (data.size() + 1) : 12;//少于12项时加1（末尾多出一个添加按钮的空间）；否则直接显示12项
    }
}
