/*
 * Lists the comments on a book. Each row shows the avatar, nickname, level, content, date, like
 * and reply counts, a star rating, a VIP badge and an elite tag. The like CheckBox updates its
 * count and the item bean on the spot, then sends the change through submitLike, whose server
 * message is shown as a toast on the main thread. The current user's uuid is read from the user
 * preferences on every bind and is used to refuse likes on the user's own comments. Tapping a row
 * opens the comment detail screen, and tapping the header opens the writer's page.
 */
package com.fenbetec.reader.adapter.detail;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.activity.detail.CommentDetailActivity;
import com.fenbetec.reader.bean.bookinfo.BookAllDiscussBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.SimpleRecyclerAdapter;
import rx.Subscriber;
import unnamed.FloatHintView;
import com.bumptech.glide.Glide;
import rx.android.schedulers.AndroidSchedulers;

public class BookDicussListAdapter extends SimpleRecyclerAdapter<BookAllDiscussBean.CommentsBean, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder createHolder(View inflate) {
        return createViewHolder(inflate);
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
        @BindView(R.id.discuss_position)
        TextView discussPosition;
        @BindView(R.id.discuss_comment)
        TextView discussComment;
        @BindView(R.id.discuss_date)
        TextView discussDate;
        @BindView(R.id.up_num)
        CheckBox upNum;
        @BindView(R.id.rlHead)
        RelativeLayout rlHead;
        @BindView(R.id.discuss_num)
        TextView discussNum;
        @BindView(R.id.starBar)
        ChangeStarView starBar;
        @BindView(R.id.iv_isVip)
        ImageView isVip;
        @BindView(R.id.tv_elite)
        TextView elite;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The context is handed to the superclass, and bindItem uses it for Glide, preferences, toasts
     * and starting activities.
     */
    public BookDicussListAdapter(Context context) {
        super(context);
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.discuss_item;
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // The uuid is read again on every bind, so a change of account shows up on the next bind.
        // When no uuid is stored it falls back to "0".
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final String currentUuid = sharedPreferences.getString("uuid", "0");
        final BookAllDiscussBean.CommentsBean comment = data.get(position);
        Glide.with(context)
                .load(comment.getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng)
                .into(holder.discussImg);
        holder.discussWriter.setText(comment.getNickname());
        holder.discussComment.setText(comment.getContent());
        holder.discussPosition.setText("Lv " + comment.getLevel());
        holder.discussDate.setText(comment.getCreate_date());
        holder.upNum.setText(comment.getLike_num());
        holder.discussNum.setText(comment.getComment_num());
        // The star value is parsed and halved, so a star of "8" gives a mark of 4.0.
        holder.starBar.setStarMark(Float.parseFloat(comment.getStar()) / 2);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the same halved rating under the key starBar,
                // together with the comment id.
                bundle.putFloat("starBar", Float.parseFloat(comment.getStar()) / 2);
                bundle.putString("comment_id", comment.getComment_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Setting the checked state in both branches on every bind stops a recycled row from
        // keeping another comment's like. Comparing against the "1" literal also means a missing
        // flag reads as not liked.
        if ("1".equals(comment.getIs_like())) {
            holder.upNum.setChecked(true);
        } else {
            holder.upNum.setChecked(false);
        }
        // A new hint view is made on each bind and shared by both branches of this row's like
        // handler, which show +1 or -1 above the checkbox.
        final FloatHintView hintView = new FloatHintView(context);
        // This text replaces the Lv form set earlier in the bind, so level 3 is shown as LV3.
        holder.discussPosition.setText("LV" + comment.getLevel());
        switch (comment.getIsvip()) {
            case "0": //不是vip
                holder.isVip.setImageResource(0);
                break;
            case "1": //月vip
                holder.isVip.setImageResource(R.drawable.monthvip_15);
                break;
            case "2"://年vip
                holder.isVip.setImageResource(R.drawable.yearvip_15);
                break;

        }
        // The elite tag is shown only when the flag is exactly "1" and hidden otherwise, again so
        // recycled rows reset.
        if (comment.getIs_elite().equals("1")) {
            holder.elite.setVisibility(View.VISIBLE);
        } else {
            holder.elite.setVisibility(View.GONE);
        }
        // A CheckBox toggles itself before its click listener runs, so isChecked here already
        // holds the state the user just chose.
        holder.upNum.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Liking one's own comment is refused: the toggle is
                                                // undone, and neither the count nor the server is
                                                // touched.
                                                if (currentUuid.equals(comment.getUuid())) {
                                                    Toast.makeText(context, R.string.can_not_comment_on_your_comments, Toast.LENGTH_SHORT).show();
                                                    holder.upNum.setChecked(false);
                                                } else {
                                                    if (holder.upNum.isChecked()) {
                                                        hintView.setText("+1");
                                                        hintView.show(holder.upNum);
                                                        // The count is read back from the displayed text,
                                                        // not from the bean, for example "12" becomes "13".
                                                        // Text that is not an integer throws. The bean
                                                        // takes the new count so a rebound row shows it.
                                                        holder.upNum.setText("" + (Integer.parseInt(holder.upNum.getText().toString()) + 1));
                                                        holder.upNum.setChecked(true);
                                                        comment.setLike_num(holder.upNum.getText().toString());
                                                        comment.setIs_like("1");
                                                        // The type is "1" to like; the other branch sends
                                                        // "0" to remove the like.
                                                        submitLike(currentUuid, comment.getComment_id(), "1");
                                                    } else {
                                                        hintView.setText("-1");
                                                        hintView.show(holder.upNum);
                                                        // Same read-back as the like branch, but one is
                                                        // subtracted, so "13" becomes "12". The bean then
                                                        // stores the new count and a like flag of "0".
                                                        holder.upNum.setText("" + (Integer.parseInt(holder.upNum.getText().toString()) - 1));
                                                        holder.upNum.setChecked(false);
                                                        comment.setLike_num(holder.upNum.getText().toString());
                                                        comment.setIs_like("0");
                                                        submitLike(currentUuid, comment.getComment_id(), "0");

                                                    }
                                                }

                                            }
                                        }
        );
        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyBookCircleActivity.class);
                intent.putExtra("uuid", data.get(position).getUuid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * The request runs on the io scheduler and its result is observed on the main thread, so the
     * toast is shown from the UI thread. onError is empty, so a failed request shows nothing and
     * keeps the count and checked state already changed in the row.
     */
    public void submitLike(String uuid, String commentId, String type) {
        ApiProvider.getCommentApi()
                .likeComment(uuid, commentId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IsexistBean>() {
                    @Override
                    public void onNext(IsexistBean integer) {
                        // Each response is shown as a short toast of the message the server
                        // returned.
                        showMessage(integer);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void showMessage(IsexistBean isexistBean) {
                        Toast.makeText(context, isexistBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
