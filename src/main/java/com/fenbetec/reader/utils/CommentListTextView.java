/*
 * Shows a list of comments as one spannable text, one comment per line, with a clickable name,
 * reply-target name and content for each. Every span reports the comment's index through
 * CommentClickListener. Only the first maxlines comments are shown. If there are more, a plain
 * moreStr line is appended, and a tap outside the spans reaches the view's click listener, which
 * calls onMoreClick. The text is built only inside setData, so setters must be called before it.
 */
package com.fenbetec.reader.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.fenbetec.reader.bean.rank.BookCommentBean;

import java.util.List;

public class CommentListTextView extends AppCompatTextView {

    private List<BookCommentBean.DataBean.ParentCommentsBean> comments;
    private CommentClickListener clickListener;

    /**
     * Set by each span click and cleared by the view's click handler. A span tap that also reaches
     * the view's listener therefore does not call onMoreClick.
     */
    private boolean suppressClick = false;
    /**
     * Counts comments, not rendered text lines.
     */
    private int maxlines =6;
    private String moreStr = "檢視全部評論";
    private String talkStr="回覆";
    private int nameColor = Color.parseColor("#408290");
    private int commentColor = Color.parseColor("#242424");
    private int talkColor = Color.parseColor("#242424");

    public CommentListTextView(Context context) {
        super(context);
    }

    public CommentListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTalkColor() {
        return talkColor;
    }

    public CommentListTextView setTalkColor(int talkColor) {
        this.talkColor = talkColor;
        return this;
    }

    public int getMaxlines(){
        return maxlines;
    }
    public CommentListTextView setMaxlines(int maxlines){
        this.maxlines = maxlines;
        return this;
    }

    public String getMoreStr() {
        return moreStr;
    }

    public CommentListTextView setMoreStr(String moreStr) {
        this.moreStr = moreStr;
        return this;
    }

    public String getTalkStr() {
        return talkStr;
    }

    public CommentListTextView setTalkStr(String talkStr) {
        this.talkStr = talkStr;
        return this;
    }

    public int getNameColor() {
        return nameColor;
    }

    public CommentListTextView setNameColor(int nameColor) {
        this.nameColor = nameColor;
        return this;
    }
    public int getCommentColor() {
        return commentColor;
    }


    public CommentListTextView setCommentColor(int commentColor) {
        this.commentColor = commentColor;
        return this;
    }

    public CommentListTextView setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Keeps the caller's list reference and builds the text once. Later setter calls or list
     * changes take effect only on the next setData. LinkMovementMethod is what delivers taps to
     * the ClickableSpans, and the transparent highlight stops a tapped span from being tinted.
     */
    public void setData(List<BookCommentBean.DataBean.ParentCommentsBean> data) {
        comments =  data;

        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        setText(getCommentString());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(suppressClick) {
                    suppressClick = false;
                    return ;
                }
                if(clickListener != null) {
                    clickListener.onMoreClick();
                }
            }
        });
    }

    private SpannableStringBuilder getCommentString() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < comments.size(); i++) {

            String str = "";
            BookCommentBean.DataBean.ParentCommentsBean comment = comments.get(i);
            // With a reply target the layout is name + talkStr + at_nickname + "：" + content. Example:
            // "A", "回覆", "B", "hi" gives "A回覆B：hi", 7 characters.
            if (comment.getAt_nickname() != null && !comment.getAt_nickname().equals("")) {
                 str = ((comment.getNickname()) + talkStr + (comment.getAt_nickname())
                        + "：" + comment.getContent());

            } else {
                 str = ((comment.getNickname()) + "：" + comment.getContent());
            }


            SpannableString spanString = new SpannableString(str);

            final int position = i;
            // The name span covers [0, nameLength). fromLen is then reused as the start of the
            // content span.
            int fromLen = comment.getNickname().length();
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(nameColor);
                }

                @Override
                public void onClick(View widget) {
                    suppressClick = true;
                    if(clickListener != null) {
                        clickListener.onNameClick(position, comments.get(position));
                    }
                }
            },0,fromLen,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (comment.getAt_nickname() != null && !comment.getAt_nickname().equals("")) {
                spanString.setSpan(new ForegroundColorSpan(talkColor),
                        comment.getNickname().length(), comment.getNickname().length() + talkStr.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int toLen = comment.getNickname().length()+talkStr.length();
                // 评论内容从被回复人昵称之后开始
                fromLen = comment.getNickname().length()+ talkStr.length()+comment.getAt_nickname().length();
                // Each span needs its own final copy of i for its click callback.
                final int position0 = i;
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(nameColor);
                    }

                    @Override
                    public void onClick(View widget) {
                        suppressClick = true;
                        if(clickListener != null) {
                            clickListener.onAtClick(position0, comments.get(position0));
                        }
                    }
                }, toLen, fromLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }


            // Without a reply target, "A：hi" gives a content span of [1,4).
            final int position1 = i;
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(commentColor);
                }

                @Override
                public void onClick(View widget) {
                    suppressClick = true;
                    if(clickListener != null) {
                        clickListener.onContentClick(position1, comments.get(position1));
                    }
                }
            },fromLen,str.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(spanString);
            ssb.append("\r\n");

            // Stops after appending maxlines comments. With the default of 6, indices 0 to 5 are
            // shown.
            if (i  == maxlines - 1) {
                break;
            }
        }
        // With more comments, the last "\r\n" is kept and moreStr goes on a new line as plain
        // text. Otherwise the trailing "\r\n" (2 characters) is removed. The length check covers
        // an empty list.
        if (comments.size() > maxlines) {
            SpannableString sp = new SpannableString(moreStr);
            ssb.append("\n" + moreStr);
        } else if (ssb.length() >= 2) {
            ssb.delete(ssb.length() - 2, ssb.length());
        }

        return ssb;
    }

    /**
     * idx is the position in the list passed to setData.
     */
    public interface CommentClickListener {
        void onNameClick(int idx, BookCommentBean.DataBean.ParentCommentsBean comment);
        void onAtClick(int idx, BookCommentBean.DataBean.ParentCommentsBean comment);
        void onContentClick(int idx, BookCommentBean.DataBean.ParentCommentsBean comment);
        void onMoreClick();
    }
}
