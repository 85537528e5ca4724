/*
 * Shows the user's profile page and sends taps on its rows to other screens. On setup and on each
 * pull-to-refresh, init reads the stored user id, token and login flag from the "user" preferences
 * and passes the id and token to the presenter's loginUser. updateUserInfo fills the header views,
 * the level text and the VIP badge from a UserInfoBean. onClick and openIfLoggedIn check the login
 * flag that init stores. Depending on the row, a tap opens its screen, shows a please-log-in
 * toast, or opens the login screen and finishes the host activity.
 */
package com.fenbetec.reader.fragment.Mine;

import unnamed.ToastUtil;
import unnamed.AppLogger;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XFragment;

import com.fenbetec.reader.MainActivity;
import com.fenbetec.reader.activity.Mine.AddTicketLimiteActivity;
import com.fenbetec.reader.activity.Mine.FollowUserListActivity;
import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.activity.Mine.MyReadHistoryActivity;
import com.fenbetec.reader.activity.Mine.UserRankActivity;
import com.fenbetec.reader.activity.Mine.VipActivity;
import com.fenbetec.reader.activity.UserInfoSettingActivity;
import com.fenbetec.reader.activity.bookcase.SelfActivity;
import com.fenbetec.reader.activity.circle.HotFollowActivity;
import com.fenbetec.reader.activity.login.BookTicketActivity;
import com.fenbetec.reader.activity.login.ChagePwdActivity;
import com.fenbetec.reader.activity.login.UserMsgActivity;
import com.fenbetec.reader.activity.setting.SettingActivity;
import com.fenbetec.reader.activity.setting.SignActivity;
import com.fenbetec.reader.bean.login.UserInfoBean;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.BookCircleActivity;
import unnamed.InviteActivity;
import unnamed.LoginActivity;
import unnamed.MyArticleActivity;
import unnamed.MyInfoPresenter;
import unnamed.ImageLoaderManager;

/**
 * An XDroidMVP fragment whose presenter is a MyInfoPresenter, and getP() is cast to that type
 * where it is used; the companion binding class fills the annotated view fields.
 */
public class MyInfoFragment extends XFragment {
    @BindView(R.id.head_img)
    CircleImageView headImg;
    @BindView(R.id.introduction)
    TextView introduction;
    @BindView(R.id.login)
    TextView login;
    @BindView(R.id.get_zan)
    TextView Zan;
    @BindView(R.id.ticket_num)
    TextView bookcase;
    @BindView(R.id.fans)
    TextView fans;
    @BindView(R.id.followed)
    TextView followed;
    @BindView(R.id.tv_limit_date)
    TextView tvLimitDate;
    @BindView(R.id.zuanshi)
    ImageView vipSign;
    @BindView(R.id.tv_level)
    TextView mTvLevel;
    @BindView(R.id.scroll_my_info)
    ScrollView scroll_my_info;
    @BindView(R.id.swipe_my_info)
    SwipeRefreshLayout swipe_my_info;

    /**
     * user_id and token are copied from preferences on each init, and fall back to the getString
     * defaults when nothing is stored; vipType and vipEndDate hold the values from the last bean
     * passed to updateUserInfo.
     */
    String user_id,token,vipType,vipEndDate;

    public String TAG = "MyInfoFragment";
    /**
     * Holds the login_state preference, which is false when absent; it is read again on every
     * init, so a refresh picks up a login or logout stored elsewhere.
     */
    private boolean isLogin;

    /**
     * The framework calls this to create the presenter, and it delegates to createPresenter so the
     * concrete type is chosen in one place.
     */
    @Override
    public Object newP(){return createPresenter();}

    @Override
    public void initData(Bundle savedInstanceState) {
        // The first load runs before the refresh listener is attached.
        init();
        swipe_my_info.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
                // The spinner is turned off as soon as init returns, without waiting for
                // updateUserInfo.
                swipe_my_info.setRefreshing(false);
            }
        });
        if(scroll_my_info!=null){
            // Pull-to-refresh is only enabled while the scroll view is at the top
            scroll_my_info.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (swipe_my_info!=null){
                        // When the view is scrolled down, for example to scrollY 120, the swipe
                        // layout is disabled, so an upward drag scrolls the content back instead
                        // of starting a refresh; the null check covers the time after unbind.
                        swipe_my_info.setEnabled(scroll_my_info.getScrollY() == 0);
                    }
                }
            });
        }
    }

    private void init(){
        // getActivity() must be non-null here, so init only works while the fragment is attached;
        // the preferences are read fresh each time, so the id and token sent to the presenter
        // match what is stored now.
        SharedPreferences preferences =getActivity().getSharedPreferences("user" , Context.MODE_PRIVATE);
        user_id = preferences.getString("uuid","");
        token = preferences.getString("token","");
        isLogin = preferences.getBoolean("login_state",false);
        ((MyInfoPresenter) getP()).loginUser(user_id,token);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_info;
    }

    public MyInfoPresenter createPresenter(){return new MyInfoPresenter();}

    /**
     * One handler serves all 21 ids listed here; the binding class gives each of these views a
     * listener that calls this method.
     */
    @OnClick({R.id.ll_grade,R.id.head_img,
            R.id.ll_my_book_circle, R.id.ll_get_zan, R.id.ll_ticket, R.id.ll_invite,
            R.id.ll_follow_user, R.id.setting, R.id.editInfo, R.id.ll_sign,
            R.id.ll_bookcase, R.id.zuanshi, R.id.ll_download_center, R.id.ll_change_psd,
            R.id.ll_my_article, R.id.ll_fans, R.id.ll_book_circle, R.id.ll_hot_follow,
            R.id.ll_user_msg, R.id.ll_notice, R.id.ll_add_limit})
    public void  onClick(View view){
        // Most rows open their screen when logged in and show the please-log-in toast otherwise.
        // head_img, editInfo and zuanshi instead open the login screen and finish the host
        // activity. ll_book_circle, setting, ll_download_center and ll_sign open without any login
        // check.
        switch (view.getId()){
            case R.id.ll_follow_user:
                if (isLogin){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FollowUserListActivity.class);
                    // The same list screen serves ll_fans, which passes isFollow false; this extra
                    // is the only difference between the two rows.
                    intent.putExtra("isFollow",true);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_fans:
                openIfLoggedIn(new Intent(getContext(), FollowUserListActivity.class).putExtra("isFollow",false));
                break;

            case R.id.ll_book_circle:
                startActivity(new Intent(getContext(), BookCircleActivity.class));
                break;

            case R.id.ll_hot_follow:
                openIfLoggedIn(new Intent(getContext(), HotFollowActivity.class));
                break;

            case R.id.ll_user_msg:
                openIfLoggedIn(new Intent(getContext(), UserMsgActivity.class));
                break;

            case R.id.ll_notice:
                openIfLoggedIn(new Intent(getContext(), SelfActivity.class));
                break;

            case R.id.ll_add_limit:
                openIfLoggedIn(new Intent(getContext(), AddTicketLimiteActivity.class));
                break;

            case R.id.head_img:
                if(isLogin){
                    startActivity(new Intent(getContext(), UserInfoSettingActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    // Finishing the host activity removes it from the back stack, so leaving the
                    // login screen does not come back to this page.
                    getActivity().finish();
                }
                break;

            case R.id.setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;

            case R.id.editInfo:
                if(isLogin){
                    startActivity(new Intent(getContext(),UserInfoSettingActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                }
                break;

            case R.id.ll_get_zan:
                // This row acts only when logged out, where it shows the toast.
                if(!isLogin){
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_bookcase:
                // When logged in, the tap is not an activity start: message 1 is sent to the
                // host's handler. The host must be a MainActivity, otherwise the cast throws
                // ClassCastException.
                if(isLogin){
                    ((MainActivity)getActivity()).handler.sendEmptyMessage(1);
                }else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.zuanshi:
                if(isLogin){
                    startActivity(new Intent(getContext(),VipActivity.class));
                }else{
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                }
                break;

            case R.id.ll_grade:
                if(isLogin){
                    startActivity(new Intent(getContext(), UserRankActivity.class));
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_ticket:
                if(isLogin){
                    startActivity(new Intent(getContext(),BookTicketActivity.class));
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_my_book_circle:
                if(isLogin){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyBookCircleActivity.class);
                    // The opened screen gets the stored uuid as its extra, so it works with the
                    // signed-in user's id.
                    intent.putExtra("uuid",user_id);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_download_center:
                startActivity(new Intent(getActivity(), MyReadHistoryActivity.class));
                break;

            case R.id.ll_sign:
                // SignActivity builds its own intent from the inherited context field.
                startActivity(SignActivity.newIntent(context));
                break;

            case R.id.ll_invite:
                if(isLogin){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), InviteActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_my_article:
                if(isLogin){
                    startActivity(new Intent(getContext(),MyArticleActivity.class));
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;

            case R.id.ll_change_psd:
                if(isLogin){
                    startActivity(new Intent(getActivity(), ChagePwdActivity.class));
                } else {
                    ToastUtil.showShortText(getString(R.string.please_log_in_first));
                }
                break;
        }
    }

    /** Opens the screen when logged in, else asks to log in first, as the rows above do. */
    private void openIfLoggedIn(Intent intent){
        if(isLogin){
            startActivity(intent);
        } else {
            ToastUtil.showShortText(getString(R.string.please_log_in_first));
        }
    }

    /**
     * Fills the header from one bean: avatar, intro, nickname, the bookshelf count (shown in the
     * ticket_num view), level, follower and following counts, and article likes, and then picks
     * the VIP badge. Each line calls bean.getData() again, so a null data object fails on the
     * first line before any view changes.
     */
    public void updateUserInfo(UserInfoBean bean){
        ImageLoaderManager.getInstance().loadImage(headImg,bean.getData().getAvatar(),null);
        introduction.setText(bean.getData().getIntro());
        login.setText(bean.getData().getNickname());
        bookcase.setText(bean.getData().getBookshelf_num());
        // A level of 5 is shown as "Lv5".
        mTvLevel.setText("Lv" + bean.getData().getLevel());
        fans.setText(bean.getData().getFollowed_num());
        followed.setText(bean.getData().getFollow_num());
        Zan.setText(bean.getData().getArticle_like_num());
        vipType = bean.getData().getIsvip();
        vipEndDate = bean.getData().getVip_end_date();
        AppLogger.logError(TAG,"vip="+vipType, null);
        // vipType is a string code. "1" and "2" show the month or year badge with the expiry date
        // in red. "0" and any other value show the plain badge with the fixed label and the
        // default colour. A null vipType throws NullPointerException in this string switch.
        switch (vipType){
            case "0":
                tvLimitDate.setVisibility(View.VISIBLE);
                vipSign.setImageResource(R.drawable.vip_2);
                tvLimitDate.setText("\u5347\u7d1aVip");
                tvLimitDate.setTextColor(getResources().getColor(R.color.default_tv));
                break;

            case "1":
                tvLimitDate.setVisibility(View.VISIBLE);
                vipSign.setImageResource(R.drawable.month_2);
                // The expire format string receives vipEndDate as its only argument, whatever form
                // the server sent it in.
                tvLimitDate.setText(String.format(getString(R.string.expire),vipEndDate));
                tvLimitDate.setTextColor(Color.parseColor("#EA5050"));
                break;

            case "2":
                tvLimitDate.setVisibility(View.VISIBLE);
                vipSign.setImageResource(R.drawable.year_2);
                tvLimitDate.setText(String.format(getString(R.string.expire),vipEndDate));
                tvLimitDate.setTextColor(Color.parseColor("#EA5050"));
                break;

            // This repeats case "0", so unknown codes get the non-VIP look.
            default:
                tvLimitDate.setVisibility(View.VISIBLE);
                vipSign.setImageResource(R.drawable.vip_2);
                tvLimitDate.setText("\u5347\u7d1aVip");
                tvLimitDate.setTextColor(getResources().getColor(R.color.default_tv));
                break;
        }
    }

}
