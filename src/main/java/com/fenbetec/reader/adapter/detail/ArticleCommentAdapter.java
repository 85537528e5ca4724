/*
 * Lists the comments on an article. Each row shows the avatar, nickname, date, content and a VIP
 * badge, plus the row's replies in a CommentListTextView capped at visibleLines lines. Replies are
 * copied into the bean type that view takes. Name and @ taps open the tapped user's page in
 * MyBookCircleActivity. Row taps and reply-content taps store the parent comment's id and writer
 * uuid in commentId and at_uuid and notify the CommentActionListener.
 */
package com.fenbetec.reader.adapter.detail;

import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.ArticleCommentListBean;
import com.fenbetec.reader.bean.rank.BookCommentBean;
import com.fenbetec.reader.utils.CommentListTextView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SimpleRecyclerAdapter;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;

public class ArticleCommentAdapter extends SimpleRecyclerAdapter<ArticleCommentListBean.DataBean, RecyclerView.ViewHolder> {
    /**
     * commentId and at_uuid hold the comment id and writer uuid of the last row touched through a
     * row tap or a reply-content tap; they are overwritten on each such tap.
     */
    private String commentId;
    /**
     * Called without a null check from the click handlers, so it has to be assigned before any row
     * or reply is tapped.
     */
    CommentActionListener listener;
    private String at_uuid;
    /**
     * visibleLines is shared by every row and stays 0 until onMoreClick sets it to 20.
     */
    private int visibleLines;

    @Override
    public RecyclerView.ViewHolder createHolder(View inflate) {
        return createViewHolder(inflate);
    }


    /**
     * onCommentClick receives the tapped row view and that comment's nickname and content;
     * onReplyTo receives the nickname of the reply whose content was tapped.
     */
    public interface CommentActionListener {
        void onCommentClick(View clickView, String nickname, String content);

        void onReplyTo(String name);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.discuss_img)
        CircleImageView discussImg;
        @BindView(R.id.discuss_writer)
        TextView discussWriter;
        @BindView(R.id.time_date)
        TextView timeDate;
        @BindView(R.id.discuss_comment)
        TextView discussComment;
        @BindView(R.id.commentList)
        CommentListTextView mCommentListTextView;
        @BindView(R.id.iv_isvip)
        ImageView isVip;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The protected constructor limits creation to this package and to subclasses.
     */
    protected ArticleCommentAdapter() {
        super(null);
    }

    public ArticleCommentAdapter.ViewHolder createViewHolder(View view) {
        return new ArticleCommentAdapter.ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_all_comment;
    }

    public void bindItem(final ArticleCommentAdapter.ViewHolder holder, final int position) {
        ArticleCommentListBean.DataBean dataBean = data.get(position);
        holder.discussComment.setText(data.get(position).getContent());
        holder.timeDate.setText(dataBean.getCreate_date());
        holder.discussWriter.setText(dataBean.getNickname());
        Glide.with(context)
                .load(data.get(position).getAvatar())
                .error(R.drawable.weideng)
                .into(holder.discussImg);
        // The VIP code "0" clears the badge, while "1" and "2" show the month and year badges. Any
        // other value leaves whatever image the recycled view already had.
        switch (dataBean.getIsvip()) {
            case "0": //不是vip
                // Resource id 0 sets no drawable, which empties the badge.
                holder.isVip.setImageResource(0);
                break;
            case "1": //月vip
                holder.isVip.setImageResource(R.drawable.monthvip_15);
                break;
            case "2"://年vip
                holder.isVip.setImageResource(R.drawable.yearvip_15);
                break;

        }
        // The reply list is shown only when there is at least one reply; otherwise it is hidden
        // further down so a recycled row does not keep old replies.
        if (dataBean.getComment_follow().size() > 0) {
            holder.mCommentListTextView.setVisibility(View.VISIBLE);
            holder.mCommentListTextView.setMaxlines(visibleLines);
            holder.mCommentListTextView.setNameColor(ContextCompat.getColor(context, R.color.book_all_comment_name));
            // Sets the text of the expand link, then the @ marker and its color that are drawn
            // between the replier and the addressed name.
            holder.mCommentListTextView.setMoreStr("檢視更多");
            holder.mCommentListTextView.setCommentColor(ContextCompat.getColor(context, R.color.book_all_comment_c));
            holder.mCommentListTextView.setTalkStr("@");
            holder.mCommentListTextView.setTalkColor(ContextCompat.getColor(context, R.color.book_all_comment_name));
            // Each reply is copied field by field (addressed nickname, nickname, addressed uuid,
            // uuid, content and follow id) into a ParentCommentsBean, because setData takes that
            // type rather than the reply beans.
            List<BookCommentBean.DataBean.ParentCommentsBean> commentList = new ArrayList<>();
            for (int i = 0; i < dataBean.getComment_follow().size(); i++) {
                BookCommentBean.DataBean.ParentCommentsBean parentCommentsBean = new BookCommentBean.DataBean.ParentCommentsBean();
                parentCommentsBean.setAt_nickname(dataBean.getComment_follow().get(i).getAt_nickname());
                parentCommentsBean.setNickname(dataBean.getComment_follow().get(i).getNickname());
                parentCommentsBean.setAt_uuid(dataBean.getComment_follow().get(i).getAt_uuid());
                parentCommentsBean.setUuid(dataBean.getComment_follow().get(i).getUuid());
                parentCommentsBean.setContent(dataBean.getComment_follow().get(i).getContent());
                parentCommentsBean.setFollow_id(dataBean.getComment_follow().get(i).getFollow_id());
                commentList.add(parentCommentsBean);
            }
            holder.mCommentListTextView.setData(commentList);
            holder.mCommentListTextView.setClickListener(new CommentListTextView.CommentClickListener() {
                @Override
                public void onNameClick(int pos, BookCommentBean.DataBean.ParentCommentsBean parentCommentsBean) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyBookCircleActivity.class);
                    intent.putExtra("uuid", parentCommentsBean.getUuid());
                    context.startActivity(intent);
                }

                @Override
                public void onAtClick(int pos, BookCommentBean.DataBean.ParentCommentsBean parentCommentsBean) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyBookCircleActivity.class);
                    intent.putExtra("uuid", parentCommentsBean.getAt_uuid());
                    context.startActivity(intent);
                }

                @Override
                public void onContentClick(int pos, final BookCommentBean.DataBean.ParentCommentsBean parentCommentsBean) {
                    // The parent comment's id and writer uuid are stored, not the reply's own,
                    // while onReplyTo gets the reply writer's nickname. Tapping a reply by Ann
                    // under a comment by Bob stores Bob's comment id and uuid and passes Ann.
                    commentId = data.get(position).getComment_id();
                    at_uuid = data.get(position).getUuid();
                    listener.onReplyTo(parentCommentsBean.getNickname());
                }

                @Override
                public void onMoreClick() {
                    // Because visibleLines is shared, the new limit of 20 applies to every row.
                    // notifyDataSetChanged rebinds all rows so setMaxlines picks it up, and
                    // nothing shown lowers the limit again.
                    visibleLines = 20;
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.mCommentListTextView.setVisibility(View.GONE);
        }
        // The listener is notified before at_uuid and commentId are updated, so during
        // onCommentClick those fields still hold the previously touched comment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(v, data.get(position).getNickname(), data.get(position).getContent());
                at_uuid = data.get(position).getUuid();
                commentId = data.get(position).getComment_id();
            }
        });
    }

}
