/*
 * Shows the books attached to an article as RecyclerView rows: a rounded cover, category, name,
 * author and a shelf button. The button's text, color and enabled state follow the item's shelf
 * flag. The superclass builds rows through createHolder and fills them through onBindViewHolder,
 * which route to createViewHolder and bindItem. Tapping a row opens the book detail screen for
 * that book, and tapping the enabled button asks BookRepository to add the book remotely.
 */
package com.fenbetec.reader.adapter.detail;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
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
import com.fenbetec.reader.bean.ArticleDetailBean;
import com.v3reader.book.R;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookRepository;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.RoundedCornerTransformation;

public class AddBookAdapter extends SimpleRecyclerAdapter<ArticleDetailBean.DataBooksBean, RecyclerView.ViewHolder> {


    /**
     * Delegating to createViewHolder ensures every holder is an AddBookAdapter.ViewHolder, which
     * is what the cast in onBindViewHolder relies on.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View inflate) {
        return createViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * The annotated fields are filled by ButterKnife.bind in the constructor, which matches each
     * field to the view with the same id in the inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.add_case)
        TextView mAddCase;
        @BindView(R.id.nick_name)
        TextView mNickName;
        @BindView(R.id.type)
        TextView mType;
        @BindView(R.id.author)
        TextView mAuthor;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The constructor is protected, so instances are created only from this package or from a
     * subclass.
     */
    protected AddBookAdapter() {
        super(null);
    }

    public AddBookAdapter.ViewHolder createViewHolder(View view) {
        return new AddBookAdapter.ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        // The row layout has to contain all five ids bound in ViewHolder, or binding fails when a
        // holder is created.
        return R.layout.add_book_item;
    }

    public void bindItem(final AddBookAdapter.ViewHolder holder, final int position) {
        // Glide shows default_book both while the cover loads and when loading fails, and rounds
        // the corners with a radius argument of 4.
        Glide.with(context)
                .load(data.get(position).getCover())
                .placeholder(R.drawable.default_book)
                .transform(new BitmapTransformation[]{new RoundedCornerTransformation(context, 4)})
                .error(R.drawable.default_book)
                .into(holder.mCover);
        // The label and category are joined with a colon, so a label of Type and a category of
        // Fantasy read Type:Fantasy.
        holder.mType.setText(getString(R.string.type) + ":" + data.get(position).getCategory());
        holder.mNickName.setText(data.get(position).getName());
        // No separator is inserted here, so the authorD resource string is placed directly before
        // the author name.
        holder.mAuthor.setText(getString(R.string.authorD) + data.get(position).getAuthor());
        // Only the exact string "1" counts as already shelved; any other value gets the active
        // button. Both branches set text, enabled state, color and background because holders are
        // recycled, and a row reused from a shelved book would otherwise stay disabled.
        if (data.get(position).getIs_exsit_book_shelf().equals("1")) {
            holder.mAddCase.setText(R.string.already_added);
            // A disabled button does not deliver clicks, so the add listener set below cannot fire
            // for a book that is already shelved.
            holder.mAddCase.setEnabled(false);
            holder.mAddCase.setTextColor(getColor(R.color.grey));
            holder.mAddCase.setBackgroundResource(R.drawable.article_follow_shape);
        } else {
            holder.mAddCase.setText(getString(R.string.book_read_join_the_book_shelf));
            holder.mAddCase.setEnabled(true);
            holder.mAddCase.setTextColor(Color.parseColor("#e55555"));
            holder.mAddCase.setBackgroundResource(R.drawable.article_follow_shape);
        }
        // The listener reads the item at the position captured during binding and passes its
        // book_main_id to BookDetailActivity under the key book_id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("book_id", data.get(position).getBook_main_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.mAddCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleDetailBean.DataBooksBean bookBean = data.get(position);
                // The request goes through BookRepository with a second argument of 1. The
                // button's look is not changed here; it changes only when the row is bound again
                // with a shelf flag of "1".
                BookRepository.INSTANCE.addRemoteBook(bookBean.getBook_main_id(), 1);
            }
        });
    }
}
