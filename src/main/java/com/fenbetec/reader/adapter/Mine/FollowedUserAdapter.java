/*
 * Shows a list of users in the current user's follow list, with avatar, nickname, intro, VIP badge
 * and a follow/unfollow button. Each row is bound from the shared data list by position. In cancel
 * mode every button offers unfollow, and a tap removes the row at once; the row is put back if the
 * request fails. Otherwise the button's label and action come from the bean's followme flag. Both
 * network calls run on the IO scheduler and deliver on the main thread, where they toast the
 * server message and post a SyncEvent. Tapping the header opens that user's book circle screen by
 * uuid.
 */
package com.fenbetec.reader.adapter.Mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.fenbetec.reader.bean.mine.FollowedUserBean;
import com.v3reader.book.R;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.SimpleRecyclerAdapter;
import unnamed.SyncEvent;
import unnamed.ToastUtil;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.EventBus;
import com.bumptech.glide.Glide;

public class FollowedUserAdapter extends SimpleRecyclerAdapter<FollowedUserBean.DataBean, RecyclerView.ViewHolder> {

    /**
     * Credentials passed unchanged to every follow and unfollow request from this adapter.
     */
    private String token;
    private String userId;
    /**
     * Chosen once in the constructor; when true, every row acts as a removable entry whether or
     * not the user follows back.
     */
    private boolean cancelMode;


    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createFollowedUserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollowedUser((ViewHolder) holder, position);
    }

    public FollowedUserAdapter(Context context, String userId, String token, boolean cancelMode) {
        super(context);
        this.token = token;
        this.userId = userId;
        this.cancelMode = cancelMode;

    }

    public ViewHolder createFollowedUserHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.follow_user;
    }

    /**
     * position is captured final so both click listeners read the list at that index when they
     * fire, not when the row was bound.
     */
    public void bindFollowedUser(ViewHolder holder, final int position) {


        holder.mTvIntro.setText(data.get(position).getIntro());
        holder.mTvNickname.setText(data.get(position).getNickname());
        // The same drawable serves as placeholder while loading and as fallback if the avatar URL
        // fails.
        Glide.with(context)
                .load(data.get(position).getAvatar())
                .placeholder(R.drawable.weideng)
                .error(R.drawable.weideng)
                .into(holder.mIvAvatar);
        // Cancel mode ignores followme and always shows the unfollow label and style.
        if (cancelMode) {
            holder.mTvFollow.setText(getString(R.string.abolish_concern));
            holder.mTvFollow.setBackgroundResource(R.drawable.rectangle_8);
        } else {
            // followme arrives as a string; Integer.valueOf throws NumberFormatException if it is
            // not numeric. "0" gives the add label and style, and any other number (for example
            // "1") gives the unfollow label and style.
            if (Integer.valueOf(data.get(position).getFollowme()) == 0) {
                holder.mTvFollow.setText(getString(R.string.add_attention));
                holder.mTvFollow.setBackgroundResource(R.drawable.rectangle_6);

            } else {
                holder.mTvFollow.setText(getString(R.string.abolish_concern));

                holder.mTvFollow.setBackgroundResource(R.drawable.rectangle_8);

            }
        }
        // isvip is parsed from a string, so a non-numeric value throws before any listener is set.
        switch (Integer.parseInt(data.get(position).getIsvip())) {
            // 非VIP
            case 0:
                // Resource 0 removes the background, so a recycled row does not keep the previous
                // user's badge.
                holder.ivIsVip.setBackgroundResource(0);
                break;
            // 年VIP
            case 1:
                holder.ivIsVip.setBackgroundResource(R.drawable.yearvip_15);
                break;
            // 月VIP
            case 2:
                holder.ivIsVip.setBackgroundResource(R.drawable.monthvip_15);
                break;

            default:
                break;
        }

        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelMode) {
                    // Passing the bean and its index lets the failure callback reinsert the row
                    // where it was.
                    unfollow(userId, token, data.get(position).getUuid(), data.get(position), position);
                    // The row is removed before the server answers, so the list updates right
                    // away; notifyDataSetChanged redraws every row.
                    data.remove(position);
                    notifyDataSetChanged();

                } else {
                    // Reads followme again at click time, using the same 0 / non-zero split as the
                    // label above.
                    if (Integer.valueOf(data.get(position).getFollowme()) == 0) {

                        follow(userId, token, data.get(position).getUuid());

                    } else {

                        unfollow(userId, token, data.get(position).getUuid());


                    }
                }
            }
        });


        // The whole header container is the tap target, not just the avatar.
        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, MyBookCircleActivity.class);
                intent.putExtra("uuid", data.get(position).getUuid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Asks the server to add follow_user_uuid to user_id's follow list. Errors are ignored and the
     * list is not changed here.
     */
    public void follow(String user_id, String user_token, String follow_user_uuid) {
        ApiProvider.getUserApi()
                .addFollowUser(user_id,
                        user_token,
                        follow_user_uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                        // The response is cast to IsexistBean; any other type would throw
                        // ClassCastException in the callback.
                        handleResponse((IsexistBean) o);

                    }

                    public void handleResponse(IsexistBean followInfo) {
                        ToastUtil.showShortText(followInfo.getMsg());
                        // Posting SyncEvent informs any subscriber on the default bus that follow
                        // data changed.
                        EventBus.getDefault().post(new SyncEvent());
                    }
                });
    }

    /**
     * Public form for rows that stay on screen: with no removed bean, a failed request leaves the
     * list as it is.
     */
    public void unfollow(String user_id, String user_token, String follow_user_uuid) {
        unfollow(user_id, user_token, follow_user_uuid, null, 0);
    }

    /**
     * removed and removedAt describe a row already taken out of data; they are used only to
     * restore it if the request fails.
     */
    private void unfollow(String user_id, String user_token, String follow_user_uuid,
                          final FollowedUserBean.DataBean removed, final int removedAt) {
        ApiProvider.getUserApi()
                .deleteFollowUser(user_id,
                        user_token,
                        follow_user_uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (removed != null) {
                            // The index is clamped because the list may have shrunk since removal.
                            // For example, a row taken from index 5 when only 3 items remain goes
                            // back at index 3, the end, instead of throwing
                            // IndexOutOfBoundsException.
                            data.add(Math.min(removedAt, data.size()), removed);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((IsexistBean) o);
                    }

                    public void handleResponse(IsexistBean unFollowInfo) {
                        ToastUtil.showShortText(unFollowInfo.getMsg());
                        EventBus.getDefault().post(new SyncEvent());
                    }
                });
    }

    /**
     * Holds the views of one follow_user row; the fields stay package-visible so the binding class
     * can assign them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.iv_avatar)
        ImageView mIvAvatar;
        @BindView(R.id.tv_nickname)
        TextView mTvNickname;
        @BindView(R.id.tv_intro)
        TextView mTvIntro;
        @BindView(R.id.iv_isVip)
        ImageView ivIsVip;
        @BindView(R.id.tv_follow)
        TextView mTvFollow;
        @BindView(R.id.rlHead)
        RelativeLayout rlHead;

        ViewHolder(View view) {
            super(view);
            // Fills the annotated fields from the row view; they are all null until this runs.
            ButterKnife.bind(this, view);
        }
    }
}
