/*
 * Lists book search results, each with an add button that switches between added and not added.
 * setData resets checkedStates so that every position starts unchecked. Each click toggles the
 * row's entry and adds a book built from that row to selectedBooks, or removes one. getUniqueBooks
 * is the way out: it drops entries with a repeated book id and returns selectedBooks itself.
 * setData must run before any row is bound, because checkedStates is created there.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.ArticleDetailBean;
import com.fenbetec.reader.bean.rank.RankTypeListBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.SimpleRecyclerAdapter;
import com.bumptech.glide.Glide;

public class SearchResultAdapter extends SimpleRecyclerAdapter<RankTypeListBean.DataBean, SearchResultAdapter.ViewHolder> {
    /**
     * Survives across setData calls, so books chosen from earlier result lists stay in it until
     * they are removed.
     */
    private List<ArticleDetailBean.DataBooksBean> selectedBooks = new ArrayList<>();
    public SearchResultAdapter(Context ctx) {
        super(ctx);
    }


    @Override
    public int getLayoutId() {
        return R.layout.bookshelf_list_item;
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }
    private HashMap<Integer,Boolean> checkedStates;
    @Override
    public void setData(List<RankTypeListBean.DataBean> data) {
        super.setData(data);
        // A new map is made on each setData call, keyed by position 0 to size-1, with every entry
        // false.
        checkedStates=new HashMap <>();
        for (int i = 0; i < data.size(); i++) {
            checkedStates.put (i,false);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RankTypeListBean.DataBean bean = data.get(position);
        holder.bookName.setText(bean.getName());
        Glide.with(context)
                .load(bean.getCover())
                .placeholder(R.drawable.default_book)
                .error(R.drawable.default_book)
                .into(holder.cover);
        holder.type.setText(bean.getAuthor());
        holder.tv_category.setText (bean.getCategory());
        // The lookup unboxes the stored Boolean, so position must lie within the list last passed
        // to setData.
        if (checkedStates.get (position)) {
            holder.tvAdd.setText (getString (R.string.already_added));
        } else {
            holder.tvAdd.setText (getString (R.string.add_to));
        }
        // Tapping the button toggles this row's entry and label. Selecting adds a new
        // DataBooksBean copied from author, book_main_id, name and cover.
        holder.tvAdd.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (!checkedStates.get (position)) {
                    holder.tvAdd.setText (getString (R.string.already_added));
                    checkedStates.put (position,true);
                    ArticleDetailBean.DataBooksBean book=new ArticleDetailBean.DataBooksBean ();
                    book.setAuthor (data.get (position).getAuthor ());
                    book.setBook_main_id (data.get (position).getBook_main_id ());
                    book.setName (data.get (position).getName ());
                    book.setCover (data.get (position).getCover ());
                    selectedBooks.add (book);
                } else {
                    holder.tvAdd.setText (getString (R.string.add_to));
                    checkedStates.put (position,false);
                    ArticleDetailBean.DataBooksBean book=new ArticleDetailBean.DataBooksBean ();
                    book.setAuthor (data.get (position).getAuthor ());
                    book.setBook_main_id (data.get (position).getBook_main_id ());
                    book.setName (data.get (position).getName ());
                    book.setCover (data.get (position).getCover ());
                    // List.remove(Object) removes the first element equal to this new copy under
                    // DataBooksBean.equals. Whether it matches the copy added earlier therefore
                    // depends on that equals.
                    selectedBooks.remove (book);
                }
            }
        });
        // A tap anywhere on the row does exactly the same toggle as the add button.
        holder.itemView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (!checkedStates.get (position)) {
                    holder.tvAdd.setText (getString (R.string.already_added));
                    checkedStates.put (position,true);
                    ArticleDetailBean.DataBooksBean book=new ArticleDetailBean.DataBooksBean ();
                    book.setAuthor (data.get (position).getAuthor ());
                    book.setBook_main_id (data.get (position).getBook_main_id ());
                    book.setName (data.get (position).getName ());
                    book.setCover (data.get (position).getCover ());
                    selectedBooks.add (book);
                } else {
                    holder.tvAdd.setText (getString (R.string.add_to));
                    checkedStates.put (position,false);
                    ArticleDetailBean.DataBooksBean book=new ArticleDetailBean.DataBooksBean ();
                    book.setAuthor (data.get (position).getAuthor ());
                    book.setBook_main_id (data.get (position).getBook_main_id ());
                    book.setName (data.get (position).getName ());
                    book.setCover (data.get (position).getCover ());
                    selectedBooks.remove (book);
                }
            }
        });
    }

    /**
     * The views are found by ButterKnife.bind using the ids in the annotations; itemView comes
     * from the RecyclerView.ViewHolder superclass.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_img)
        ImageView cover;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.author)
        TextView type;
        @BindView(R.id.bookcase_tv_category)
        TextView tv_category;
        @BindView (R.id.tv_add)
        TextView tvAdd;

        ViewHolder(View view) {
            super (view);
            ButterKnife.bind(this, view);
        }
    }

    // Drops selected books whose book id is already in the list.
    public List<ArticleDetailBean.DataBooksBean> getUniqueBooks() {
        // Compares every ordered pair i != j by getBook_main_id and removes a match from the live
        // list. Later elements shift down, and size() is read again on each pass.
        for (int i = 0; i < selectedBooks.size (); i++) {
            for (int j = 0; j < selectedBooks.size (); j++) {
                if (i!=j) {
                    if (selectedBooks.get (i).getBook_main_id ().equals (selectedBooks.get (j).getBook_main_id ())) {
                        // remove(Object) takes out the first element equal to get(j), judged by
                        // DataBooksBean.equals.
                        selectedBooks.remove (selectedBooks.get (j));
                    }
                }
            }
        }
        // Returns the adapter's own list rather than a copy, so changes the caller makes also
        // change the adapter's selection.
        return selectedBooks;
    }
}
