/*
 * Shows a feedback conversation as a list, choosing one of two row layouts per item: sent messages
 * (isreply 0) and replies (isreply 1). Each row shows its date and description. Sent rows also get
 * the user's avatar, loaded from the URL passed to the constructor and cropped to a circle.
 */
package com.fenbetec.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.login.FeedbackInfoBean;
import com.v3reader.book.R;

import java.util.List;

import unnamed.CircleCropTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ContentAdapter extends BaseAdapter {



    private LayoutInflater inflater;
    Context context;
    private List<FeedbackInfoBean.DataBean> feedbackItems;
    String avatar;
    public ContentAdapter(Context context,List<FeedbackInfoBean.DataBean> feedbackItems,String avatar){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.feedbackItems = feedbackItems;
        this.avatar = avatar;

    }

    /**
     * The two types pair with getItemViewType: the list only hands getView a recycled view of the
     * same type, so a sent layout is never reused for a reply.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // isreply is used directly as the view type, so it must be 0 or 1, the only values that
        // have a layout in getView.
        return feedbackItems.get(position).getIsreply();
    }

    @Override
    public int getCount() {
        return feedbackItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedbackInfoBean.DataBean dataBean = feedbackItems.get(position);
        if(convertView == null ){
            if(dataBean.getIsreply() == 0){
                convertView = inflater.inflate(R.layout.layout_item_send,parent,false);
            }else if(dataBean.getIsreply() == 1){
                convertView = inflater.inflate(R.layout.layout_item_response,parent,false);
            }
            // The holder is built once per inflated view and kept as its tag, so later calls for a
            // recycled view reuse its bound fields.
            convertView.setTag(new MyViewHolder(convertView));
        }
        MyViewHolder holder =(MyViewHolder)convertView.getTag();
        holder.tvDate.setText(dataBean.getCreate_date());
        holder.tvDescription.setText(dataBean.getDescription());
        // Reply rows load no avatar here.
        if (dataBean.getIsreply() == 0) {
            Glide.with(context)
                    .load(avatar)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(context)})
                    .crossFade()
                    .into(holder.ivHead);
        }

            return convertView;
    }

    class MyViewHolder{
        @BindView(R.id.iv_head)
        ImageView ivHead;
        @BindView(R.id.tv_description)
        TextView tvDescription;
        @BindView(R.id.tv_date)
        TextView tvDate;

        MyViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }
}
