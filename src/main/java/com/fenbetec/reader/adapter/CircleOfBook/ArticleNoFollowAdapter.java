/*
 * Shows a list of article entries in a RecyclerView, using three row layouts chosen by how many
 * cover images an entry's cover_url holds. getItemViewType splits cover_url on '|' to pick type 1
 * (no cover), 2 (one cover) or 3 (three covers). onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills the text fields and loads the covers with Glide,
 * splitting the same string again. data is the one list all these methods read; setData replaces
 * its contents and appendData extends it. Tapping a row starts ArticleDetailActivity with that
 * entry's article id.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import unnamed.AppLogger;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.ArticleListBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArticleDetailActivity;
import unnamed.TimeUtils;
import unnamed.RoundedCornerTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ArticleNoFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for every position lookup; setData and appendData change its contents, while
     * the instance created in the constructor stays in place.
     */
    private List<ArticleListBean.DataBean> data;
    /**
     * Used for the Glide requests in onBindViewHolder and to start the detail activity when a row
     * is tapped.
     */
    private Context context;

    public ArticleNoFollowAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }


    /**
     * Maps cover_url to a view type. An empty string returns 1 before the piece count is looked
     * at, because splitting "" still yields one piece. Otherwise a count of exactly 3 gives 3 and
     * any other count gives 2: "a" gives 2, "a|b|c" gives 3, and "a|b" or "a|b|c|d" also give 2.
     * split drops trailing empty pieces, so "a|b|" counts as 2.
     */
    @Override
    public int getItemViewType(final int position) {
        String[] imgUrl = data.get(position).getCover_url().split("\\|");
        // Logs the raw string, the piece count and each piece through AppLogger.logError on every
        // call.
        AppLogger.logError("ArticleNoFollowAdapter", "Cover_url:" + data.get(position).getCover_url(), null);
        AppLogger.logError("ArticleNoFollowAdapter", "Cover_url_length:" + imgUrl.length, null);
        for (int i = 0; i < imgUrl.length; i++) {
            AppLogger.logError("ArticleNoFollowAdapter", imgUrl[i], null);
        }
        if (data.get(position).getCover_url().length() == 0) {
            return 1;
        } else {
            if (imgUrl.length == 1) {
                return  2;
            }else{
                if (imgUrl.length == 3) {
                    return 3;
                }else{
                    return 2;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Adds rows after the current ones and notifies the inserted range; for example, 10 existing
     * rows plus 5 new ones gives positions 10 to 14. notifyDataSetChanged follows in every case,
     * even when list is null or empty, so all rows rebind after each append.
     */
    public void appendData(List<ArticleListBean.DataBean> list) {
        int startIndex = data.size();
        if (list != null && list.size() > 0) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(list);
            notifyItemRangeInserted(startIndex, list.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list;
     * null leaves the list empty.
     */
    public void setData(List<ArticleListBean.DataBean> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Any viewType other than 1 or 2 gets the three-cover layout; getItemViewType only returns 1,
     * 2 or 3.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if ( 1 == viewType) {
            view = inflater.inflate(R.layout.my_article_no_follow_item, parent, false);
            holder = new OneViewHolder(view);
        }else if( 2 == viewType ){
            view = inflater.inflate(R.layout.my_article_no_follow_item_two, parent, false);
            holder = new TwoViewHolder(view);
        }else{
            view = inflater.inflate(R.layout.my_article_no_follow_item_three, parent, false);
            holder = new ThreeViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder class, set by onCreateViewHolder from the view type, decides which fields
        // exist. Only the one- and two-cover rows show an intro, and only rows with covers load
        // images.
        if (holder instanceof OneViewHolder) {
            ((OneViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((OneViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((OneViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((OneViewHolder) holder).like.setText(data.get(position).getLike_num());
            ((OneViewHolder) holder).mTvIntro.setText(data.get(position).getIntro());
        } else if (holder instanceof TwoViewHolder) {
            ((TwoViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((TwoViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((TwoViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((TwoViewHolder) holder).like.setText(data.get(position).getLike_num());
            ((TwoViewHolder) holder).mTvIntro.setText(data.get(position).getIntro());
            // A type 2 row shows only the first piece, so with two or four pieces the rest are
            // ignored.
            String[] imgUrl = data.get(position).getCover_url().split("\\|");
            Glide.with(context)
                    .load(imgUrl[0])
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)})
                    .placeholder(R.color.light_white)
                    .crossFade()
                    .into(((TwoViewHolder) holder).cover);
        } else {
            ((ThreeViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((ThreeViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((ThreeViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((ThreeViewHolder) holder).like.setText(data.get(position).getLike_num());
            // Type 3 is only returned for exactly three pieces, so indexes 0 to 2 exist here.
            String[] imgUrl = data.get(position).getCover_url().split("\\|");
            Glide.with(context)
                    .load(imgUrl[0])
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)})
                    .placeholder(R.color.light_white)
                    .crossFade()
                    .into(((ThreeViewHolder) holder).cover);
            Glide.with(context)
                    .load(imgUrl[1])
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)})
                    .placeholder(R.color.light_white)
                    .crossFade()
                    .into(((ThreeViewHolder) holder).cover1);
            Glide.with(context)
                    .load(imgUrl[2])
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)})
                    .placeholder(R.color.light_white)
                    .crossFade()
                    .into(((ThreeViewHolder) holder).cover2);
        }

        // Set on every bind, replacing the previous listener of a reused row view. The click reads
        // the entry at the position given to this bind and passes its id under the "Article_id"
        // key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                Bundle data1 = new Bundle();
                data1.putString("Article_id", data.get(position).getArticle_id());
                intent.putExtras(data1);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Holder for text-only rows; ButterKnife.bind fills its fields through
     * ArticleNoFollowAdapter$OneViewHolder_ViewBinding.
     */
    class OneViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.time)
        TextView mTime;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_intro)
        TextView mTvIntro;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.like)
        TextView like;

        OneViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for rows with a single cover image.
     */
    class TwoViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.time)
        TextView mTime;
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_intro)
        TextView mTvIntro;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.like)
        TextView like;

        TwoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for rows with three covers. It has no intro field, so onBindViewHolder skips the
     * intro for this type.
     */
    class ThreeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.time)
        TextView mTime;
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.cover1)
        ImageView cover1;
        @BindView(R.id.cover2)
        ImageView cover2;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.like)
        TextView like;

        ThreeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
