/*
 * Shows local books in a RecyclerView, one row per entry in data plus one extra trailing row for
 * adding books. bindBookItem decides per position which of the layout's two blocks to show. For a
 * book row it fills the block and attaches click and long-press listeners. A plain click opens a
 * reader chosen by file extension, or toggles the checkbox when selectMode is on. A long press
 * confirms and deletes through BookCollectionStore. selectMode, allChecked and selectedIds are
 * shared by all rows and read when a row binds or an event fires.
 */
package com.fenbetec.reader.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.ReadActivity;
import com.fenbetec.reader.activity.ReadEPubActivity;
import com.fenbetec.reader.activity.ReadPDFActivity;
import com.fenbetec.reader.activity.menu.WifiBookActivity;
import com.fenbetec.reader.bean.read.Recommend;
import com.v3reader.book.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.SimpleRecyclerAdapter;
import unnamed.BookCollectionStore;
import unnamed.EventBus;
import unnamed.FileUtils;
import com.bumptech.glide.Glide;
import unnamed.LocalBooksChangedEvent;
import unnamed.TimeUtils;

public class BooCaseTestListAdapter extends SimpleRecyclerAdapter<Recommend.RecommendBooks, RecyclerView.ViewHolder>{

    /**
     * When true, book rows show their checkbox, and clicking a row toggles that checkbox instead
     * of opening the book.
     */
    private boolean selectMode=false;
    /**
     * The checked state given to every book row's checkbox each time it binds.
     */
    private boolean allChecked=false;
    /**
     * Holds the _id of each book whose checkbox the user checked, added and removed by the row
     * checkbox listener.
     */
    private List<String> selectedIds=new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        // Builds the concrete ViewHolder so that onBindViewHolder's cast holds.
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder= (ViewHolder) holder;
        bindBookItem(viewHolder,position);
    }
    public BooCaseTestListAdapter(Context context) {
        super(context);
    }


    //書架上的書; the last position is the "add book" entry
    public void bindBookItem(final ViewHolder viewHolder, final int position) {
        // With 3 books the positions are 0..2 for books and 3 for the add entry. With no books,
        // position 0 is the add entry.
        if (position <=(data.size()-1)&&data.size()!=0) {
            viewHolder.normal.setVisibility(View.VISIBLE);
            viewHolder.addBook.setVisibility(View.GONE);
            Glide.with(context).load(data.get(position).cover).placeholder(R.drawable.default_book).error(R.drawable.default_book).into(viewHolder.bookImg);
            viewHolder.bookName.setText(data.get(position).title);
            // _id is used as a file path, and File.length() gives 0 when the file does not exist.
            viewHolder.tvLatestChapters.setText(FileUtils.formatSize(new File(data.get(position)._id).length()));//書籍大小
            viewHolder.tvTime.setText(TimeUtils.formatTimeAgo(data.get(position).updated));
            // The listener is detached before setChecked because a recycled row still carries a
            // listener bound to its old position. Without this, that listener would fire and
            // change selectedIds for the wrong book.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setChecked(allChecked);
            if(selectMode){
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                // position is captured at bind time, so the id looked up is the one for the row as
                // it was when last bound.
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            selectedIds.add(data.get(position)._id);
                        }else{
                            // remove(Object) drops the first matching id string.
                            if(!selectedIds.isEmpty()){
                                selectedIds.remove(data.get(position)._id);

                            }
                        }
                    }
                });
            }else{
                viewHolder.checkbox.setVisibility(View.GONE);
            }

        } else {
            viewHolder.addBook.setVisibility(View.VISIBLE);
            viewHolder.normal.setVisibility(View.GONE);
        }

        // Attached on every row, but addBook is visible only on the trailing entry.
        viewHolder.addBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              context.startActivity(new Intent(context, WifiBookActivity.class));
            }
        });
        // In select mode, toggling the checkbox fires the listener above, so selectedIds follows
        // row clicks too. Otherwise the extension of _id picks ReadActivity, ReadEPubActivity or
        // ReadPDFActivity, and any other extension does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode){
                    if(viewHolder.checkbox.isChecked()){
                        viewHolder.checkbox.setChecked(false);

                    }else{
                        viewHolder.checkbox.setChecked(true);

                    }
                }else {
                    if (data.get(position)._id.endsWith(".txt")) {
                        viewHolder.ivIsLatest.setVisibility(View.GONE);
                        Intent intent = new Intent(context, ReadActivity.class);
                        Bundle bundle = new Bundle();
                        // The book goes into the bundle under "recommendBooks" along with
                        // "from"="wifi" and isBookShelf=true. The cast throws if the bean is not
                        // Serializable.
                        bundle.putSerializable("recommendBooks", (Serializable) data.get(position));
                        bundle.putString("from", "wifi");
                        bundle.putBoolean("isBookShelf", true);
                        intent.putExtras(bundle);
                        ReadActivity.startReadActivity(context, intent);
                    } else if (data.get(position)._id.endsWith(".epub")) {
                        ReadEPubActivity.start(context, data.get(position)._id);
                    } else if (data.get(position)._id.endsWith(".pdf")) {
                        ReadPDFActivity.start(context, data.get(position)._id);
                    }
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Deletion is confirmed through a cancelable dialog; the positive button deletes
                // and the negative one only closes.
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setMessage("確定刪除?");
                builder.setIcon(R.mipmap.ic_launcher_round);
                builder.setCancelable(true);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the store changes here; this adapter's data is left as it is, and a
                        // LocalBooksChangedEvent is posted afterwards so that LoadFragment reloads.
                        BookCollectionStore.getInstance().remove(data.get(position)._id);
                        // Posted after the store removal, so whatever reloads on the event sees
                        // the removed book.
                        EventBus.getDefault().post(new LocalBooksChangedEvent());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog=builder.create();
                dialog.show();

                // Returning true reports the long press as consumed.
                return true;
            }
        });


    }


    public ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        // The layout holds both the normal block and the addBook block, and each bind shows
        // exactly one of them.
        return R.layout.fragment_bookcase_list_test_item;
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing add-book entry, so the count is never zero even with an empty
        // data list.
        return data.size() + 1;
    }

    /**
     * Fields are package-private so the generated _ViewBinding class can assign them, and
     * ButterKnife.bind creates that binding for the given view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_img)
        ImageView bookImg;
        @BindView(R.id.book_name)
        TextView bookName;
        @BindView(R.id.tv_top)
        TextView tvTop;
        @BindView(R.id.tv_has_read)
        TextView tvHasRead;
        @BindView(R.id.tv_Latest_chapters)
        TextView tvLatestChapters;
        @BindView(R.id.tv_time)
        TextView tvTime;
        /**
         * Typed TextView despite the iv prefix; it is hidden when a .txt book is opened.
         */
        @BindView(R.id.tv_is_latest)
        TextView ivIsLatest;
        @BindView(R.id.normal)
        LinearLayout normal;
        @BindView(R.id.addBook)
        LinearLayout addBook;
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
