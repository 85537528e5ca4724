/*
 * Shows a book's comments as rows with avatar, nickname, level, text, date, like and reply counts,
 * a star rating, an elite tag and a VIP badge. Three taps are wired per row: the row opens the
 * comment detail for logged-in users, the avatar header opens the writer's book circle, and the
 * like checkbox toggles a like locally and reports it through likeComment. The current user's uuid
 * comes from the user SharedPreferences on each bind, and the login state on each tap.
 */
package com.fenbetec.reader.adapter;

import unnamed.ToastUtil;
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
import com.fenbetec.reader.bean.bookinfo.SimpleCommentsBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.SimpleRecyclerAdapter;
import unnamed.FloatHintView;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

public class DiscussAdapter extends SimpleRecyclerAdapter<SimpleCommentsBean.CommentsNumBean, DiscussAdapter.ViewHolder> {

    public DiscussAdapter(Context context) {
        super(context);
    }

    @Override
    public DiscussAdapter.ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.discuss_item;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Empty when no uuid is stored. It is compared with the comment's uuid to block liking
        // one's own comment.
        final String uuid = sp.getString("uuid", "");
        final SimpleCommentsBean.CommentsNumBean data1 = data.get(position);
        Glide.with(context)
                .load(data1.getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng)
                .into(holder.discussImg);
        holder.discussWriter.setText(data1.getNickname());
        holder.discussComment.setText(data1.getContent());
        holder.discussDate.setText(data1.getCreate_date());
        holder.upNum.setText(data1.getLike_num());
        holder.discussNum.setText(data1.getComment_num());
        // The star string is halved for the star view, so 8 becomes 4.0; a value that does not
        // parse as a float throws here.
        holder.starBar.setStarMark(Float.parseFloat(data1.getStar()) / 2);
        if (data1.getIs_elite().equals("1")) {
            holder.elite.setVisibility(View.VISIBLE);
        } else {
            holder.elite.setVisibility(View.GONE);
        }
        holder.discussPosition.setText("LV" + data1.getLevel());
        // 0 clears the badge, and 1 and 2 pick the monthly and yearly badges; any other value
        // leaves the image the recycled holder already had.
        switch (data1.getIsvip()) {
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
        // The checked state is set before the click listener is attached, and setChecked does not
        // fire a click listener, so binding never sends a like.
        if ("1".equals(data1.getIs_like())) {
            holder.upNum.setChecked(true);
        } else {
            holder.upNum.setChecked(false);
        }

        // One hint view is made per bind and is shown over the like box to float +1 or -1.
        final FloatHintView likeAnimator = new FloatHintView(context);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at tap time, so logging in after the list is shown takes
                // effect without a rebind.
                if (sp.getBoolean("login_state", false)) {
                    Intent intent = new Intent(context, CommentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the same halved star value as the row, and the
                    // comment id as a string.
                    bundle.putFloat("starBar", Float.parseFloat(data1.getStar()) / 2);
                    bundle.putString("comment_id", data1.getComment_id() + "");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
            }
        });

        holder.upNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked gives the new
                // state. On one's own comment the box is forced back to unchecked and nothing is
                // sent.
                if (uuid.equals(data1.getUuid())) {
                    Toast.makeText(context, R.string.can_not_comment_on_your_comments, Toast.LENGTH_SHORT).show();
                    holder.upNum.setChecked(false);
                } else {
                    if (holder.upNum.isChecked()) {
                        likeAnimator.setText("+1");
                        likeAnimator.show(holder.upNum);
                        // The count comes from the view's text, not the bean: 12 becomes 13 on a
                        // like and 11 on an unlike. The new text is written back to the bean along
                        // with is_like, so a rebind shows the same values.
                        holder.upNum.setText(Integer.parseInt(holder.upNum.getText().toString()) + 1 + "");
                        holder.upNum.setChecked(true);
                        data1.setLike_num(holder.upNum.getText().toString());
                        data1.setIs_like("1");
                        likeComment(uuid, data1.getComment_id(), "1");
                    } else {
                        likeAnimator.setText("-1");
                        likeAnimator.show(holder.upNum);
                        holder.upNum.setText(Integer.parseInt(holder.upNum.getText().toString()) - 1 + "");
                        holder.upNum.setChecked(false);
                        data1.setLike_num(holder.upNum.getText().toString());
                        data1.setIs_like("0");
                        likeComment(uuid, data1.getComment_id(), "0");
                    }
                }
            }
        });

        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(context, MyBookCircleActivity.class);
                // Opens the book circle of this comment's writer, looked up by the position
                // captured at bind time.
                intent.putExtra("uuid", data.get(position).getUuid());
                context.startActivity(intent);

            }
        });
    }

    /**
     * Posts the like state (1 or 0) for the comment on an io thread and shows the server's message
     * from the IsexistBean reply as a toast on the main thread. Completion and errors do nothing,
     * so a failed request leaves the local count and checkbox as changed.
     */
    public void likeComment(String uuid, String comment_id, String state) {
        ApiProvider.getCommentApi()
                .likeComment(uuid, comment_id, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        showMessage((IsexistBean) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void showMessage(IsexistBean data) {
                        Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Holds the eleven views of one comment row, filled by ButterKnife.bind in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.discuss_img)
        CircleImageView discussImg;
        @BindView(R.id.rlHead)
        RelativeLayout rlHead;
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
        @BindView(R.id.discuss_num)
        TextView discussNum;
        @BindView(R.id.starBar)
        ChangeStarView starBar;
        @BindView(R.id.tv_elite)
        TextView elite;
        @BindView(R.id.iv_isVip)
        ImageView isVip;
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
