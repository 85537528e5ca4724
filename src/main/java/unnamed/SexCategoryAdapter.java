/*
 * Grid of book categories for one sex, showing each category's cover, name and book count.
 * setSexType supplies the data and caches its size as the row count, so nothing shows before it is
 * called. Tapping a row opens ClassifySexListActivity with the category name and the sex given at
 * construction.
 */
package unnamed;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.reader.activity.classify.ClassifySexListActivity;
import com.fenbetec.reader.bean.classify.SexTypeBean;
import com.v3reader.book.R;

public class SexCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater inflater;
    private SexTypeBean sexType;
    /**
     * Cached row count; it stays 0 until setSexType, which keeps getItemCount from touching a null
     * sexType.
     */
    private int count = 0;
    private String sex;

    public SexCategoryAdapter(Context mContext, String sex){
        this.mContext = mContext;
        this.sex = sex;
        inflater = LayoutInflater.from(mContext);
    }

    public void setSexType(SexTypeBean sexType) {
        this.sexType = sexType;
        // getData must be non-null; its size becomes the row count.
        this.count = sexType.getData().size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All rows use one layout, so every holder is a ClassifyViewHolder.
        return new ClassifyViewHolder(inflater.inflate(R.layout.book_cover_classify,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true given onCreateViewHolder; the check only guards the casts below.
        if (holder instanceof ClassifyViewHolder){
            // Loads the cover with Glide, showing default_book while loading and on error, then
            // sets the name and the count followed by the book_num string.
            Glide.with(mContext)
                    .load(sexType.getData().get(position).getCover_url())
                    .placeholder(R.drawable.default_book).error(R.drawable.default_book)
                    .into(((ClassifyViewHolder) holder).coverImage);
            ((ClassifyViewHolder) holder).nameView.setText(sexType.getData().get(position).getCategory_name());
            ((ClassifyViewHolder) holder).tvProgress.setText(sexType.getData().get(position).getCount_num() + mContext.getString(R.string.book_num));

            // Rebinding replaces the listener so a click uses this row's position; the name and
            // sex go into the bundle under "categoryName" and "sex".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClassifySexListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryName",sexType.getData().get(position).getCategory_name());
                    bundle.putString("sex",sex);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder{
        ImageView coverImage;
        TextView nameView;
        TextView tvProgress;

        public ClassifyViewHolder(View v){
            super(v);
            coverImage = v.findViewById(R.id.book_cover);
            nameView = v.findViewById(R.id.book_name);
            tvProgress = v.findViewById(R.id.tv_progress);
            // Empty listener; onBindViewHolder sets the working one on each bind.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

    }

}
