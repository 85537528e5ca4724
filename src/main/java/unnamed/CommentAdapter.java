/*
 * Shows book comments with avatar, date, author, level, VIP badge and a nested preview of replies,
 * and turns taps into navigation or reply actions. Taps on an avatar or a reply name open
 * MyBookCircleActivity with a uuid extra. Taps on a row or on reply text store a parent id and an
 * at uuid in shared fields, then call the action listener. The listener can then read those values
 * through getParentId and getAtUuid. The reply preview line limit is a single field for all rows.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.rank.BookCommentBean;
import com.fenbetec.reader.utils.CommentListTextView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * Owned list; setList clears and refills it, so the caller's list object is not held.
     */
    private List<BookCommentBean.DataBean> list;

    private Context context;

    /**
     * Scratch field reused by every bind; it carries nothing between rows.
     */
    private String formattedDate;

    CommentActionListener actionListener;

    /**
     * Reply target state: starts as "0" and null, and each row or reply tap overwrites it.
     */
    private String parentId = "0";
    private String at_uuid;

    /**
     * Shared by all rows; onMoreClick raises it to 20 and redraws, so after one "more" tap every
     * row with replies shows up to 20 lines.
     */
    private int maxPreviewLines = 3;

    public CommentAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    public void setList(List<BookCommentBean.DataBean> list) {
        this.list.clear();
        // A null list leaves the adapter empty rather than failing.
        if(list!=null){
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_all_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public void bindHolder(CommentViewHolder holder, final int position) {
       Glide.with(context)
               .load(list.get(position).getAvatar())
               .placeholder(R.drawable.weideng).error(R.drawable.weideng)
               .into(holder.discussImg);

        formattedDate = list.get(position).getCreate_date();
        // Keeps the first ten characters of the creation date; the value must be at least that
        // long or substring throws.
        formattedDate = formattedDate.substring(0, 10);
        holder.time.setText(formattedDate);
        holder.discussComment.setText(list.get(position).getContent());
        holder.discussWriter.setText(list.get(position).getNickname());
        holder.level.setText("Lv" + list.get(position).getLevel());
        // Badge "0" clears the image, and "1" and "2" pick the monthvip_15 or yearvip_15 drawable;
        // any other value leaves the image as it was.
        switch (list.get(position).getIsvip()){
            case "0":
                holder.isVip.setImageResource(0);
                break;
            case "1":
                holder.isVip.setImageResource(R.drawable.monthvip_15);
                break;
            case "2":
                holder.isVip.setImageResource(R.drawable.yearvip_15);
                break;
        }

        // getParent_comments must not be null; an empty list hides the reply view.
        if(list.get(position).getParent_comments().size()>0){
            holder.mCommentListTextView.setVisibility(View.VISIBLE);
            holder.mCommentListTextView.setMaxlines(maxPreviewLines);
            holder.mCommentListTextView.setNameColor(ContextCompat.getColor(context,R.color.book_all_comment_name));
            holder.mCommentListTextView.setMoreStr("檢視更多");
            holder.mCommentListTextView.setCommentColor(ContextCompat.getColor(context,R.color.book_all_comment_c));
            holder.mCommentListTextView.setTalkStr("@");
            holder.mCommentListTextView.setTalkColor(ContextCompat.getColor(context,R.color.book_all_comment_name));
            holder.mCommentListTextView.setData(list.get(position).getParent_comments());
            // The listener is rebuilt on each bind so its callbacks see this row's position.
            holder.mCommentListTextView.setClickListener(new CommentListTextView.CommentClickListener() {
                @Override
                public void onNameClick(int positions, BookCommentBean.DataBean.ParentCommentsBean bean) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyBookCircleActivity.class);
                    intent.putExtra("uuid",bean.getUuid());
                    context.startActivity(intent);
                }

                @Override
                public void onAtClick(int positions, BookCommentBean.DataBean.ParentCommentsBean bean) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyBookCircleActivity.class);
                    intent.putExtra("uuid",bean.getAt_uuid());
                    context.startActivity(intent);
                }

                @Override
                public void onContentClick(int positions, BookCommentBean.DataBean.ParentCommentsBean bean) {
                    // A reply tap keeps the row's follow id as parent but targets the reply
                    // author's uuid, then asks the listener to start a reply to that nickname.
                    parentId = list.get(position).getFollow_id();
                    at_uuid = bean.getUuid();
                    actionListener.onReply(bean.getNickname());
                }

                @Override
                public void onMoreClick() {
                    // Raising the limit and redrawing expands every row, since the field is
                    // shared.
                    maxPreviewLines = 20;
                    notifyDataSetChanged();
                }
            });
        }else {
            holder.mCommentListTextView.setVisibility(View.GONE);
        }


        holder.discussImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyBookCircleActivity.class);
                intent.putExtra("uuid",list.get(position).getUuid());
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap targets the row's own author, with its follow id as parent;
                // actionListener must be set before any tap.
                parentId = list.get(position).getFollow_id();
                at_uuid = list.get(position).getUuid();
                actionListener.onItemClick(v, list.get(position).getNickname());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast holds.
        bindHolder((CommentViewHolder) holder, position);
    }

    public void setActionListener(CommentActionListener actionListener){
        this.actionListener = actionListener;
    }

    /**
     * Parent id for the next reply, taken from the last tap, or "0" before any tap.
     */
    public String getParentId (){
        return parentId;
    }

    public String getAtUuid(){
        return at_uuid;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder{

        private CircleImageView discussImg;
        private TextView discussWriter;
        private TextView level;
        private TextView discussComment;
        private TextView time;
        private CommentListTextView mCommentListTextView;
        private ImageView isVip;

        public CommentViewHolder(View itemView) {
            super(itemView);
            isVip = itemView.findViewById(R.id.iv_isvip);
            discussImg = itemView.findViewById(R.id.discuss_img);
            level = itemView.findViewById(R.id.level);
            discussWriter = itemView.findViewById(R.id.discuss_writer);
            time = itemView.findViewById(R.id.time_date);
            discussComment = itemView.findViewById(R.id.discuss_comment);
            mCommentListTextView = itemView.findViewById(R.id.commentList);
        }
    }

    //点击回调接口
    public interface CommentActionListener {
        void onItemClick(View v, String nickName);
        void onReply(String nickName);
    }
}
