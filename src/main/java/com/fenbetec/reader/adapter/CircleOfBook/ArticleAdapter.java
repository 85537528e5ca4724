/*
 * Shows articles in a RecyclerView using three row layouts, chosen by how many cover URLs the
 * article's pipe-separated cover string holds: none, one, or three. getItemViewType picks the type
 * from that string, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills
 * the text fields, loads the covers with Glide and makes the row open the article detail screen.
 * The adapter owns the list; setData replaces it, appendData extends it, and both notify the
 * RecyclerView.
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

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Article rows in display order; the position passed to every adapter callback indexes into
     * this list.
     */
    private List<ArticleListBean.DataBean> data;
    private Context context;
    private final String tag;
    private final String token;

    public ArticleAdapter(Context context, String tag, String token) {
        this.context = context;
        this.token = token;
        this.tag = tag;
        data = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Maps the types returned by getItemViewType (1, 2, 3) to their layouts; any other value
        // would return null, but getItemViewType produces only these three.
        if (1 == viewType) {
            View view = from.inflate(R.layout.my_article_follow_item, parent, false);
            viewHolder = new OneViewHolder(view);
        } else if (2 == viewType) {
            View view = from.inflate(R.layout.my_article_follow_item_two, parent, false);
            viewHolder = new TwoViewHolder(view);
        } else if (3 == viewType) {
            View view = from.inflate(R.layout.my_article_follow_item_three, parent, false);
            viewHolder = new ThreeViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The final else assumes a ThreeViewHolder, which holds because onCreateViewHolder creates
        // only these three holder types.
        if (holder instanceof OneViewHolder) {
            ((OneViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((OneViewHolder) holder).mNickName.setText(data.get(position).getNickname());
            ((OneViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((OneViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((OneViewHolder) holder).like.setText(data.get(position).getLike_num());
            ((OneViewHolder) holder).mTvIntro.setText(data.get(position).getIntro());
        } else if (holder instanceof TwoViewHolder) {
            ((TwoViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((TwoViewHolder) holder).mNickName.setText(data.get(position).getNickname());
            ((TwoViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((TwoViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((TwoViewHolder) holder).like.setText(data.get(position).getLike_num());
            ((TwoViewHolder) holder).mTvIntro.setText(data.get(position).getIntro());
            // A type-2 row shows only the first URL. Example: "a|b" splits into 2 parts,
            // getItemViewType returns 2, and only "a" is loaded.
            String[] split = data.get(position).getCover_url().split("\\|");
            // Each image is center-cropped and then given rounded corners, with the light_white
            // colour shown until the load finishes.
            Glide.with(context).load(split[0]).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)}).placeholder(R.color.light_white).centerCrop().into(((TwoViewHolder) holder).cover);
        } else {
            ((ThreeViewHolder) holder).mTime.setText(TimeUtils.formatTimeAgo(data.get(position).getCreate_date()));
            ((ThreeViewHolder) holder).mNickName.setText(data.get(position).getNickname());
            ((ThreeViewHolder) holder).mTvTitle.setText(data.get(position).getTitle());
            ((ThreeViewHolder) holder).comment.setText(data.get(position).getComment_num());
            ((ThreeViewHolder) holder).like.setText(data.get(position).getLike_num());
            // Reaching this branch means getItemViewType counted exactly three parts, so split[0]
            // to split[2] all exist.
            String[] split = data.get(position).getCover_url().split("\\|");
            Glide.with(context).load(split[0]).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)}).placeholder(R.color.light_white).centerCrop().into(((ThreeViewHolder) holder).cover);
            Glide.with(context).load(split[1]).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)}).placeholder(R.color.light_white).centerCrop().into(((ThreeViewHolder) holder).cover1);
            if (split.length > 2)
                Glide.with(context).load(split[2]).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context)}).placeholder(R.color.light_white).centerCrop().into(((ThreeViewHolder) holder).cover2);
        }

        // The listener uses the position passed to this bind and sends that article's id under the
        // "Article_id" key to ArticleDetailActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Article_id", data.get(position).getArticle_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every branch below overwrites this 0, so only 1, 2 or 3 is ever returned.
        int result = 0;
        // String.split takes a regex, hence the escaped pipe, and it drops trailing empty parts.
        // Example: "x|y|z" gives length 3, while "x|y|" gives length 2.
        int length = data.get(position).getCover_url().split("\\|").length;
        // On every type lookup this logs the raw cover string, its part count and each part.
        AppLogger.logError("ArticleAdapter", "Cover_url:" + data.get(position).getCover_url(), null);

        AppLogger.logError("ArticleAdapter", "Cover_url_length:" + length, null);
        String[] str = data.get(position).getCover_url().split("\\|");

        for (int i = 0; i < length; i++) {
            AppLogger.logError("ArticleAdapter", str[i], null);
        }

        // The empty check comes first because "".split yields one empty part, which would
        // otherwise count as one cover and pick type 2.
        if (data.get(position).getCover_url().length() == 0) {
            result = 1;
        } else if (length == 1) {
            result = 2;
        } else if (length == 3) {
            result = 3;
        } else {
            result = 2;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Row holder for articles without a cover: author, time, title, intro, and comment and like
     * counts.
     */
    class OneViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nick_name)
        TextView mNickName;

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

        /**
         * ButterKnife.bind finds ArticleAdapter$OneViewHolder_ViewBinding by class name and fills
         * the annotated fields, so they are set once the constructor returns.
         */
        OneViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class TwoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nick_name)
        TextView mNickName;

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
     * Row holder for three-cover articles; it has no intro field, so intro text is never shown for
     * this type.
     */
    class ThreeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nick_name)
        TextView mNickName;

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

    /**
     * 追加数据
     *
     * @param result 数据
     */
    public void appendData(List<ArticleListBean.DataBean> result) {
        // The size is read before appending so the insert notification starts at the first new
        // row.
        int size = data.size();
        //追加数据
        if (result != null && result.size() > 0) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(result);
            notifyItemRangeInserted(size, data.size());
        }
        // This runs even when result is null or empty, so every call refreshes all rows.
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     *
     * @param dataBeanList 设置数据
     */
    public void setData(List<ArticleListBean.DataBean> dataBeanList) {
        // Clearing first means a null or empty list leaves the adapter empty; the same list object
        // is kept, so later appends add to it.
        data.clear();
        if (null != dataBeanList) {
            data.addAll(dataBeanList);
        }
        notifyDataSetChanged();
    }

}
