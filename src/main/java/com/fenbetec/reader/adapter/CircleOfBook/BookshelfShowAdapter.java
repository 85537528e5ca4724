/*
 * Lists books from BookListBean entries with a checkbox on each row, and collects the books the
 * user ticks as ArticleDetailBean.DataBooksBean objects. setData resets a map from position to
 * flag, bindItem reads that map to show each checkbox state and label, and each tap flips the flag
 * and adds or removes a book in selectedBooks. getSelectedBooks drops entries that repeat a
 * book_main_id before returning the list. setData has to run before any bind, since checkedStates
 * stays null until then.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.ArticleDetailBean;
import com.fenbetec.reader.bean.booklist.BookListBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.SimpleRecyclerAdapter;
import com.bumptech.glide.Glide;

public class BookshelfShowAdapter extends SimpleRecyclerAdapter {

    /**
     * Keyed by row position, so a selection follows the position rather than the book; each
     * setData builds a fresh map, which drops all earlier ticks.
     */
    private HashMap<Integer, Boolean> checkedStates;

    /**
     * Books ticked in this adapter, in tick order. It can hold more than one entry with the same
     * book_main_id; getSelectedBooks prunes those.
     */
    private List<ArticleDetailBean.DataBooksBean> selectedBooks = new ArrayList<>();


    /**
     * Every index of the new list starts unticked; for example, three books give {0=false,
     * 1=false, 2=false}.
     */
    @Override
    public void setData(List list) {
        super.setData(list);
        checkedStates = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return newViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        BookshelfShowAdapter.ViewHolder holder = (BookshelfShowAdapter.ViewHolder) holder1;
        bindItem(holder, position);
    }


    public BookshelfShowAdapter(Context context) {
        super(context);
    }


    /**
     * Entries are cast to BookListBean.DataBean, so the list given to setData must hold that type.
     */
    public void bindItem(final BookshelfShowAdapter.ViewHolder holder, final int position) {

        Glide.with(context)
                .load(((BookListBean.DataBean) data.get(position)).getCover())
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.bookImg);

        holder.bookName.setText(((BookListBean.DataBean) data.get(position)).getName());
        holder.author.setText(((BookListBean.DataBean) data.get(position)).getAuthor());
        holder.tv_category.setText(((BookListBean.DataBean) data.get(position)).getCategory());
        // The map value is unboxed directly, so the position needs an entry, and setData provides
        // one for each index.
        holder.tvAdd.setChecked(checkedStates.get(position));

        if (checkedStates.get(position)) {
            holder.tvAdd.setText(getString(R.string.already_added));
        } else {
            holder.tvAdd.setText(getString(R.string.add_to));
        }

        // Toggles the flag for this position and updates the label at once, without rebinding the
        // row.
        holder.tvAdd.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkedStates.get(position)) {

                    checkedStates.put(position, true);
                    holder.tvAdd.setText(getString(R.string.already_added));

                    ArticleDetailBean.DataBooksBean dataBooksBean = new ArticleDetailBean.DataBooksBean();
                    dataBooksBean.setAuthor(((BookListBean.DataBean) data.get(position)).getAuthor());
                    dataBooksBean.setBook_main_id(((BookListBean.DataBean) data.get(position)).getBook_main_id());
                    dataBooksBean.setName(((BookListBean.DataBean) data.get(position)).getName());
                    dataBooksBean.setCover(((BookListBean.DataBean) data.get(position)).getCover());
                    selectedBooks.add(dataBooksBean);

                } else {
                    checkedStates.put(position, false);
                    holder.tvAdd.setText(getString(R.string.add_to));

                    ArticleDetailBean.DataBooksBean dataBooksBean = new ArticleDetailBean.DataBooksBean();
                    dataBooksBean.setAuthor(((BookListBean.DataBean) data.get(position)).getAuthor());
                    dataBooksBean.setBook_main_id(((BookListBean.DataBean) data.get(position)).getBook_main_id());
                    dataBooksBean.setName(((BookListBean.DataBean) data.get(position)).getName());
                    dataBooksBean.setCover(((BookListBean.DataBean) data.get(position)).getCover());
                    // The book to remove is built fresh from the row, so whether an entry leaves
                    // the list depends on how DataBooksBean defines equals.
                    selectedBooks.remove(dataBooksBean);
                }
            }
        }));

    }



    /**
     * For each index i, removes every other entry with the same book_main_id. After a removal a
     * steps back, so the entry that shifted into slot a is still checked. With ids [A, B, A], i=0
     * removes index 2 and leaves [A, B]. The list returned is the adapter's own list, changed in
     * place.
     */
    public List<ArticleDetailBean.DataBooksBean> getSelectedBooks() {

        // Drop duplicate entries with the same book id
        for (int i =0 ;i < selectedBooks.size();i++){
            for (int a = 0 ;a < selectedBooks.size();a++) {
                if (i!=a) {
                    if (selectedBooks.get(i).getBook_main_id().equals(selectedBooks.get(a).getBook_main_id()) ) {
                        selectedBooks.remove(a);
                        a--;
                    }
                }
            }
        }

        return selectedBooks;
    }

    public BookshelfShowAdapter.ViewHolder newViewHolder(View view) {
        return new BookshelfShowAdapter.ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bookshelf_list_item;
    }

    /**
     * Counts the data held by SimpleRecyclerAdapter, which setData sets.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.book_img)
        ImageView bookImg;
        @BindView(R.id.book_name)
        TextView bookName;

        @BindView(R.id.tv_add)
        CheckBox tvAdd;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.bookcase_tv_category)
        TextView tv_category;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
