/*
 * Screen where the user rates a book with stars and writes a review of it. start() puts the book
 * id in the intent, and initData reads it back together with the saved token and uuid, asks the
 * presenter for the book's details and attaches this activity as the text and focus listener of
 * the input field. showBookDetail fills the header from a BookDetailBean. A send click locks the
 * button and submits the review through the presenter, and enableSendButton unlocks it again.
 */
package com.fenbetec.reader.activity.detail;

import unnamed.StatusBarUtil;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetec.reader.bean.bookinfo.BookDetailBean;
import com.fenbetec.reader.view.ChangeStarView;
import com.v3reader.book.R;

import unnamed.BaseActivity;
import unnamed.BookWriteDiscussPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import unnamed.RoundedCornerTransformation;
import android.support.v4.content.ContextCompat;

/**
 * Implements TextWatcher and OnFocusChangeListener so that initData can register the activity
 * itself on writeContent.
 */
public class BookWriteDiscussActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener {

    /**
     * These view fields are filled by BookWriteDiscussActivity_ViewBinding and set back to null by
     * its unbind, so they are usable only between those two calls.
     */
    @BindView(R.id.book_name)
    TextView mBookName;
    @BindView(R.id.tv_author)
    TextView mTvAuthor;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.tv_state)
    TextView mTvState;
    @BindView(R.id.tv_intro)
    TextView mTvIntro;
    @BindView(R.id.cover)
    ImageView mCover;
    @BindView(R.id.score1)
    TextView score1;
    @BindView(R.id.starBar1)
    ChangeStarView starBar1;
    @BindView(R.id.write_content)
    EditText writeContent;
    @BindView(R.id.sendWord)
    Button sendWord;
    @BindView(R.id.leftNum)
    TextView leftNum;
    /**
     * userUuid and token come from the "user" preferences in initData, with "0" and "" when
     * nothing is saved, and are passed unchanged to submitDiscuss.
     */
    private String userUuid;
    private String token;
    private String bookId;
    /**
     * Used for the remaining-characters counter in afterTextChanged.
     */
    private final int maxWordCount = 300;


    @Override
    public Object createPresenter() {
        // getPresenter() is later cast to BookWriteDiscussPresenter, so this must keep returning
        // that type or the casts in initData and onClick fail.
        return newPresenter();
    }

    public static void start(Context context, String book_id){
        Intent intent = new Intent(context, BookWriteDiscussActivity.class);
        // The key "write_discuss" must match the one initData reads.
        intent.putExtra("write_discuss", book_id);

        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_discuss;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.nor1));
        // Starting at 0 means a review sent without touching the stars carries a score of 0.0.
        starBar1.setStarMark(0);
        starBar1.setOnStarChangeListener(new ChangeStarView.OnStarChangeListener() {
            @Override
            public void onStarChange(float starMark) {
                // the score shown is twice the star mark
                score1.setText(2 * starMark + getString(R.string.score));
            }
        });
        token = getSharedPreferences("user", MODE_PRIVATE).getString("token", "");
        userUuid = getSharedPreferences("user", MODE_PRIVATE).getString("uuid", "0");
        // bookId is read before the fetch below, which needs it; it is null if the screen was
        // opened without the extra.
        bookId = getIntent().getStringExtra("write_discuss");
        ((BookWriteDiscussPresenter) getPresenter()).fetchBookDetail(bookId);
        writeContent.addTextChangedListener(this);
        writeContent.setOnFocusChangeListener(this);
    }

    public BookWriteDiscussPresenter newPresenter() {
        return new BookWriteDiscussPresenter();
    }

    public void enableSendButton(){
        sendWord.setClickable(true);
    }

    @OnClick({R.id.back, R.id.sendWord})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.sendWord:
                if(!writeContent.getText().toString().trim().equals("")){
                    // Disabling clicks before submitting stops a second tap from sending the
                    // review twice, and the button stays dead until enableSendButton runs. The
                    // score is sent as twice the star mark, so 3.5 stars goes out as "7.0", and
                    // the content is trimmed. Blank or whitespace-only text skips all of this and
                    // the button stays clickable.
                    sendWord.setClickable(false);
                    ((BookWriteDiscussPresenter) getPresenter()).submitDiscuss(
                            userUuid,
                            token,
                            bookId,
                            "",
                            String.valueOf(2 * starBar1.getStarMark()),
                            "",
                            writeContent.getText().toString().trim()
                    );
                }

                break;
            default:
                break;

        }
    }

    /**
     * 书籍相关数据绑定
     */
    public void showBookDetail(BookDetailBean bean) {
        // Only the first data element is used; an empty list throws IndexOutOfBoundsException
        // here.
        final BookDetailBean.DataBean bookDetailBean = bean.getData().get(0);
        mBookName.setText(bookDetailBean.getName());
        mTvIntro.setText(bookDetailBean.getDescription());
        // finish_type is parsed as an integer: 0 shows the serialization text and any other number
        // shows the finished text, while a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(bookDetailBean.getFinish_type()) == 0) {
            mTvState.setText(getString(R.string.state_Serialization));
        } else {
            mTvState.setText(getString(R.string.state_have_finished));
        }
        mTvCategory.setText(bookDetailBean.getCategory());
        mTvAuthor.setText(bookDetailBean.getAuthor());
        String url = bookDetailBean.getCover();
        // Loads the cover with corners rounded by 4, caches it on disk, skips the fade-in and
        // falls back to default_book if loading fails.
        Glide.with(this).load(url).transform(new BitmapTransformation[]{new RoundedCornerTransformation(this, 4)}).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().error(R.drawable.default_book).into(mCover);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Every edit first clears the activated state, and afterTextChanged turns it back on only
        // when text remains, so emptying the field leaves the button deactivated.
        sendWord.setActivated(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows remaining over maximum; for example, 12 typed characters give "288/300".
        leftNum.setText((maxWordCount - s.length()) + "/" + maxWordCount);
        if(s.length() > 0)
            sendWord.setActivated(true);
    }

    // Hides the hint while the field has focus and restores it afterwards
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is attached only to writeContent.
        EditText et = (EditText) v;
        if (hasFocus) {
            // The hint is parked in the view's tag so that losing focus can restore it; the
            // restore relies on this tag having been set by an earlier focus gain.
            et.setTag(et.getHint().toString());
            et.setHint("");
        } else {
            et.setHint(et.getTag().toString());
        }
    }
}
