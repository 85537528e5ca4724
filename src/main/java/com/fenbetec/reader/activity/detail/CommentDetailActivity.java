/*
 * Detail screen for one comment: the comment itself, its likers' avatars, a paged list of replies
 * and a reply box. initData reads the user's uuid and token, the comment id and star mark from the
 * intent, and requests the first page of replies through the presenter. showComment then fills the
 * header and the list, appending or replacing according to appendPage. The reply target, at_uuid
 * plus parent_follow_id, is set by the adapter callbacks or by the layout3 click and is used by
 * the comment_Text submit. A static instance points to the live screen between initData and
 * onDestroy.
 */
package com.fenbetec.reader.activity.detail;

import unnamed.StatusBarUtil;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerContentLayout;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.fenbetec.reader.activity.Mine.MyBookCircleActivity;
import com.fenbetec.reader.bean.rank.BookCommentBean;
import com.fenbetec.reader.utils.PileLayout;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.EventBus;
import unnamed.BaseActivity;
import unnamed.CommentAdapter;
import unnamed.CommentDetailPresenter;
import com.bumptech.glide.Glide;
import unnamed.LogoutEvent;
import android.support.v4.content.ContextCompat;

/**
 * Replies are shown in a one-column grid, and a global layout listener measures the keyboard so
 * that a tapped reply can be scrolled above it.
 */
public class CommentDetailActivity extends BaseActivity {

    @BindView(R.id.discuss_img)
    CircleImageView discussImg;
    @BindView(R.id.discuss_num)
    TextView discussNum;
    @BindView(R.id.discuss_writer)
    TextView discussWriter;
    @BindView(R.id.discuss_date)
    TextView discussDate;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.discuss_comment)
    TextView discussComment;
    @BindView(R.id.et_name)
    EditText name;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.tv_dianZan)
    TextView dianZan;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.framelayout)
    FrameLayout framelayout;
    @BindView(R.id.LL)
    LinearLayout mLinearLayout;
    @BindView(R.id.level)
    TextView level;
    @BindView(R.id.xRecyclerContentLayout)
    XRecyclerContentLayout xRecyclerContentLayout;
    @BindView(R.id.starBar)
    ChangeStarView starView;
    @BindView(R.id.pileLayout)
    PileLayout pileLayout;
    @BindView(R.id.iv_isvip)
    ImageView iv_isvip;

    private String userUuid;
    private String token;
    private String at_uuid;
    private String parent_follow_id;
    private String commentId;
    private CommentAdapter commentAdapter;
    private XRecyclerView recyclerView;
    private String nickname;
    private String commentUuid;
    /**
     * Accumulates reply pages across load-more calls; showComment clears it unless appendPage is
     * set.
     */
    private final List replies = new ArrayList();
    /**
     * Set to true only by onLoadMore; showComment reads it once and resets it, so every other load
     * replaces the list.
     */
    private boolean appendPage;
    /**
     * Written by the global layout listener and read by scrollToView.
     */
    int keyboardHeight;
    /**
     * Static handle to the screen currently showing; set in initData and nulled in onDestroy, so
     * it is null when no such screen is alive.
     */
    public static CommentDetailActivity instance = null;
    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        instance = this;
        userUuid = getSharedPreferences("user", MODE_PRIVATE).getString("uuid", "0");
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        commentId = getIntent().getStringExtra("comment_id");
        // Defaults to 0 stars when the extra is absent.
        float starMark = getIntent().getFloatExtra("starBar", 0f);
        starView.setStarMark(starMark);
        ((CommentDetailPresenter) getPresenter()).loadCommentDetail(commentId, userUuid, 0);
        recyclerView = xRecyclerContentLayout.getRecyclerView();
        recyclerView.setOnRefreshAndLoadMoreListener(loadMoreListener);
        commentAdapter = new CommentAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(commentAdapter);

        commentAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
            // Scrolls the tapped reply into view, points the input hint and the reply target at
            // that reply, then after 500 ms focuses the field and shows the keyboard; the scroll
            // itself is posted with a 300 ms delay.
            @Override
            public void onItemClick(View rl_container, String nickname) {
                scrollToView(rl_container);
                CommentDetailActivity.this.name.setHint(getString(R.string.Reply) + nickname + ":");
                // The reply target is copied from the adapter at click time and stays in effect
                // until another reply or layout3 changes it.
                at_uuid = commentAdapter.getAtUuid();
                parent_follow_id = commentAdapter.getParentId();
                CommentDetailActivity.this.name.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommentDetailActivity.this.name.setFocusable(true);
                        CommentDetailActivity.this.name.setFocusableInTouchMode(true);
                        CommentDetailActivity.this.name.requestFocus();
                        CommentDetailActivity.this.name.findFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(name, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);

            }

            @Override
            public void onReply(String nickname) {
                CommentDetailActivity.this.name.setHint(getString(R.string.Reply) + nickname + ":");
                at_uuid = commentAdapter.getAtUuid();
                parent_follow_id = commentAdapter.getParentId();
                CommentDetailActivity.this.name.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommentDetailActivity.this.name.setFocusable(true);
                        CommentDetailActivity.this.name.setFocusableInTouchMode(true);
                        CommentDetailActivity.this.name.requestFocus();
                        CommentDetailActivity.this.name.findFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(name, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);

            }

        });

        // Tracks the soft keyboard height from the visible window area
        mLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        View rootview = CommentDetailActivity.this.getWindow().getDecorView();
                        rootview.getWindowVisibleDisplayFrame(r);
                        // keyboardHeight is the root height minus the visible height, so it
                        // includes the area above r.top. For example, a root of 1920 and a visible
                        // frame from 72 to 1100 give a height of 1028 and a keyboardHeight of 892.
                        int height = r.bottom - r.top;
                        keyboardHeight = rootview.getHeight() - height;
                        Log.d("Keyboard Size", "Size: " + keyboardHeight);
                        // With the numbers above, the visible share is 1028/1920, about 0.54.
                        double percentage = (double) height * 1.0 / (double) rootview.getHeight();
                        if (percentage > 0.8) {
                            // keyboard probably just became hidden
                        }

                    }
                }
        );
    }

    private XRecyclerView.OnRefreshAndLoadMoreListener loadMoreListener = new XRecyclerView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Clearing appendPage makes showComment replace the list with the first page.
            appendPage = false;
            ((CommentDetailPresenter) getPresenter()).loadCommentDetail(commentId, userUuid, 0);
        }

        @Override
        public void onLoadMore(int loadCount) {
            appendPage = true;
            ((CommentDetailPresenter) getPresenter()).loadCommentDetail(commentId, userUuid, loadCount);
        }
    };

    public CommentDetailPresenter newPresenter() {
        return new CommentDetailPresenter();
    }

    @OnClick({R.id.back, R.id.layout2, R.id.layout3, R.id.comment_Text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                // On back, the screen finishes and a LogoutEvent is posted on the default
                // EventBus.
                EventBus.getDefault().post(new LogoutEvent());
                break;
            case R.id.layout2:
                Intent intent = new Intent();
                intent.setClass(context, MyBookCircleActivity.class);
                // commentUuid is set by showComment and is null until the first load has arrived.
                intent.putExtra("uuid", commentUuid);
                context.startActivity(intent);
                break;
            case R.id.layout3:
                // Resets the reply target to the main comment: the hint names its author, at_uuid
                // is null and parent_follow_id is "0".
                name.setHint(getString(R.string.Reply) + nickname + ":");
                at_uuid = null;
                parent_follow_id = "0";
                break;
            case R.id.comment_Text:
                // Whitespace-only input is ignored. The untrimmed text is posted, and the field is
                // cleared as soon as the request is issued.
                if (!name.getText().toString().trim().equals("")) {
                    ((CommentDetailPresenter) getPresenter()).postBookDiscuss(userUuid, token, at_uuid, commentId, name.getText().toString(), parent_follow_id);
                    name.setText("");
                }
                break;

        }
    }

    /**
     * Empties the input and reloads the first page, replacing the list.
     */
    public void clearAndReload() {
        name.getText().clear();
        appendPage = false;
        ((CommentDetailPresenter) getPresenter()).loadCommentDetail(commentId, userUuid, 0);
    }

    // Scrolls the list so the tapped item ends up above the keyboard
    private void scrollToView(View parentView) {
        // y and h are captured now, before the delay. The scroll distance is y minus
        // keyboardHeight minus h, so an item at y 1200 with h 150 and a keyboardHeight of 892
        // scrolls the list by 158 pixels.
        final int y = getViewY(parentView);
        final int h = parentView.getHeight();
        name.postDelayed(new Runnable() {
            @Override
            public void run() {
                int parentY = getViewY(name);
                recyclerView.smoothScrollBy(0, y - keyboardHeight - h);
            }
        }, 300);
    }

    /**
     * Returns the top edge in screen coordinates, which is the same space the keyboard measurement
     * uses.
     */
    private int getViewY(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[1];
    }

    public void showComment(BookCommentBean bean) {
        if (!appendPage) {
            replies.clear();
        }
        appendPage = false;
        // Each page's data is added after the optional clear, and the adapter is handed the same
        // list object every time.
        replies.addAll(bean.getData());
        commentAdapter.setList(replies);
        Glide.with(context).load(bean.getComment().getAvatar()).placeholder(R.drawable.weideng).error(R.drawable.weideng).into(discussImg);
        nickname = bean.getComment().getNickname();
        commentUuid = bean.getComment().getUuid();
        discussWriter.setText(bean.getComment().getNickname());
        name.setHint(getString(R.string.Reply) + nickname + ":");
        discussComment.setText(bean.getComment().getContent());
        discussDate.setText(bean.getComment().getCreate_date());
        // comment_num must be numeric or parseInt throws.
        int commentNum = Integer.parseInt(bean.getComment().getComment_num());
        discussNum.setText(String.format(getString(R.string.strip),commentNum));
        // commentId is replaced by the id the server returns, and that id is used by later loads
        // and posts.
        commentId = bean.getComment().getComment_id();
        // This local variable shadows the nickname field and holds the formatted like-count text
        // built from the size of getLike().
        String nickname = String.format(getResources().getString(R.string.dianZan), bean.getLike().size());
        dianZan.setText(nickname);
        level.setText("Lv"+bean.getComment().getLevel());
        level.setBackgroundResource(R.drawable.comment_detail);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The old avatars are removed first so that a reload does not stack duplicate avatars.
        pileLayout.removeAllViews();
        for (int i = 0; i < bean.getLike().size(); i++) {
            CircleImageView user_pic = (CircleImageView) layoutInflater.inflate(R.layout.item_praise, pileLayout, false);
            Glide.with(this).load(bean.getLike().get(i).getAvatar()).into(user_pic);
            pileLayout.addView(user_pic);
        }

        // "0" clears the badge and "1" and "2" choose between two drawables, while any other value
        // leaves the previous image; a null value throws NullPointerException in the string
        // switch.
        switch (bean.getComment().getIsvip()){
            case "0":
                iv_isvip.setImageResource(0);
                break;
            case "1":
                iv_isvip.setImageResource(R.drawable.monthvip_15);
                break;
            case "2":
                iv_isvip.setImageResource(R.drawable.yearvip_15);
                break;
        }
    }

}
