/*
 * Shows one system message in full, with its title, date and content taken from the Serializable
 * "msg" extra of the starting intent. Unlike the other screens here, it extends AppCompatActivity
 * directly and binds its own views in onCreate.
 */
package com.fenbetec.reader.activity.login;

import unnamed.StatusBarUtil;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenbetec.reader.bean.login.SystemMsgBean;
import com.v3reader.book.R;

import android.support.v4.content.ContextCompat;

public class SystemMsgDetailActivity extends AppCompatActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_txt)
    TextView rightTxt;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.msg_title)
    TextView msgTitle;
    @BindView(R.id.msg_date)
    TextView msgDate;
    @BindView(R.id.msg_content)
    TextView msgContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_detail);

        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1)); // 设置状态栏颜色

        // Must follow setContentView, because the views it looks up come from that layout.
        // fillMessage must follow it, because it writes to the bound fields.
        ButterKnife.bind(this);

        fillMessage();
    }

    private void fillMessage() {
        title.setText("通知詳情");
        // The extra must be a SystemMsgBean.DataBean, since any other type fails the cast.
        SystemMsgBean.DataBean bean = (SystemMsgBean.DataBean) getIntent().getSerializableExtra("msg");
        msgTitle.setText(bean.getTitle());
        msgDate.setText(bean.getCreate_date());
        msgContent.setText(bean.getContent());
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
}
