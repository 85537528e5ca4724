/*
 * Shows a list of users with avatar, nickname, intro and a follow button, and sends a follow
 * request when that button is tapped. setData fills followStates in step with the data list, and
 * bindItem reads it to pick the button's label and background. A click passes the row to
 * followUser, which uses the userId and token given at construction. A "200" reply flips that
 * row's state and rebinds every row.
 */
package com.fenbetec.reader.adapter.CircleOfBook;

import unnamed.ToastUtil;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenbetec.reader.bean.CircleOfBooks.SearchUserBean;
import com.fenbetec.reader.bean.login.IsexistBean;
import com.v3reader.book.R;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

import unnamed.ApiProvider;
import unnamed.BaseHolderListAdapter;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HotFollowedAdapter extends BaseHolderListAdapter<SearchUserBean.DataBean,HotFollowedAdapter.ViewHolder> {
    /**
     * Both values are fixed when the adapter is built and are passed unchanged into every follow
     * request.
     */
    private final String token;
    private final String userId;

    public HotFollowedAdapter(Context ctx,String userId, String token) {
        super(ctx);
        this.token=token;
        this.userId=userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hot_follow_user;
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }
    /**
     * Holds one entry per row, matched to data by index. true means the row shows the unfollowed
     * label; a successful follow sets it to false.
     */
    private List<Boolean> followStates = new ArrayList<> ();
    @Override
    public void setData(List<SearchUserBean.DataBean> data) {
        super.setData(data);
        // Every row of a new data set starts in the state given by the item's followed field.
        for (int i = 0; i < data.size(); i++) {
            String followed = data.get (i).getFollowed ();
            // For example, followed "1" stores false and the row shows 已關注 on rectangle_8. A null
            // or "0" stores true and the row shows 關注 on rectangle_6.
            followStates.add (i,followed==null||followed.equals ("0"));
        }
    }

    @Override
    protected void bindItem(final HotFollowedAdapter.ViewHolder holder, final SearchUserBean.DataBean item, final int position) {
        holder.mTvNickname.setText (data.get (position).getNickname ());
        holder.mTvIntro.setText (data.get (position).getIntro ());
        // The avatar loads asynchronously; weideng is shown while it loads and also when it fails.
        Glide.with (context)
                .load (data.get (position).getAvatar ())
                .placeholder (R.drawable.weideng)
                .error (R.drawable.weideng)
                .into (holder.mIvAvatar)
        ;
        if (data.get (position).getFollowed ()!=null&&!data.get (position).getFollowed ().equals ("0")) {
            holder.mTvFollow.setText (getString (R.string.has_focus));
        }
        //关注
        if (followStates.get (position)){
            holder.mTvFollow.setText ("關注");
            holder.mTvFollow.setBackgroundResource (R.drawable.rectangle_6);
        } else {
            holder.mTvFollow.setText ("已關注");
            holder.mTvFollow.setBackgroundResource (R.drawable.rectangle_8);
        }
        // A new listener is set on each bind and captures this bind's position. A click sends a
        // follow request whatever label the row shows.
        holder.mTvFollow.setOnClickListener (
                new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        followUser (userId,token, data.get (position),position);
                    }
                });
    }

    /**
     * The request runs on Schedulers.io() and is observed on AndroidSchedulers.mainThread(). Only a result of "200"
     * marks the row followed and rebinds all rows. The server message is toasted for any result. A
     * failed request changes nothing and shows no toast.
     */
    public void followUser(String userId, String token, SearchUserBean.DataBean dataBean, final int position) {
        ApiProvider.getUserApi ().addFollowUser (userId,token,dataBean.getUuid ()).subscribeOn (Schedulers.io ())
                .observeOn (AndroidSchedulers.mainThread ()).subscribe(new Subscriber<IsexistBean> (){

            @Override
            public void onNext(IsexistBean s) {
                if (s.getResult ().equals ("200")) {
                    // position is the index captured when the row was bound. notifyDataSetChanged
                    // then rebinds every row so the new state is drawn.
                    followStates.set (position,false);
                    notifyDataSetChanged ();
                }

                ToastUtil.showShortText (s.getMsg ());
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
    /**
     * ButterKnife.bind in the constructor fills the annotated fields from the row view, matching
     * each field to the resource id in its annotation.
     */
    static class ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView mIvAvatar;
        @BindView(R.id.tv_nickname)
        TextView mTvNickname;
        @BindView(R.id.tv_intro)
        TextView mTvIntro;
        @BindView(R.id.tv_follow)
        TextView mTvFollow;

        ViewHolder(View view) {
            ButterKnife.bind (this, view);
        }
    }

}
