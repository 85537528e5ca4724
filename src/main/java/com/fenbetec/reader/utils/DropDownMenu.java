/*
 * Drop-down filter menu: a row of tabs, a 1 dp underline, then a frame stacking the content view,
 * a dimming mask and a popup container. setup creates one tab per text with dividers between them,
 * so tab n is tabLayout child 2n and its popup is popupContainer child n. currentTab stores that
 * even child index, or -1 when closed. Tapping a tab opens its popup, and tapping the same tab
 * again or tapping the mask closes it.
 */
package com.fenbetec.reader.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.v3reader.book.R;

import java.util.List;

import unnamed.DeviceUtils;

public class DropDownMenu extends LinearLayout {
    private LinearLayout tabLayout;
    private FrameLayout contentFrame;
    private FrameLayout popupContainer;   //列表容器，点击后主要显示这个
    private View maskView;

    /**
     * A tabLayout child index (0, 2, 4…), not a tab number; -1 means the menu is closed.
     */
    private int currentTab = -1;


    private int dividerColor = 0xffcccccc;
    private int selectedTextColor = 0xff890c85;
    private int textColor = 0xff111111;
    private int maskColor = 0x88888888;
    /**
     * Pixels, read via getDimensionPixelSize and applied with COMPLEX_UNIT_PX.
     */
    private int textSize = 14;
    /**
     * The popup container's height as a fraction of the display height.
     */
    private float popupHeightRatio = 0.5f;

    /**
     * Drawable resource ids for the arrow shown on the open tab and on the others.
     */
    private int selectedIcon;
    private int normalIcon;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        // Children end up as: tab row at 0, underline at 1, content frame at 2.
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Indices 0–9 follow the order of R.styleable.DropDownMenu, so reordering
        // either side mixes up the attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        int underlineColor = typedArray.getColor(0, 0xffcccccc);
        dividerColor = typedArray.getColor(1, dividerColor);
        selectedTextColor = typedArray.getColor(2, selectedTextColor);
        textColor = typedArray.getColor(3, textColor);
        int menuBackgroundColor = typedArray.getColor(4, 0xffffffff);
        maskColor = typedArray.getColor(5, maskColor);
        textSize = typedArray.getDimensionPixelSize(6, textSize);

        selectedIcon = typedArray.getResourceId(7, selectedIcon);
        normalIcon = typedArray.getResourceId(8, normalIcon);

        popupHeightRatio = typedArray.getFloat(9, popupHeightRatio);

        typedArray.recycle();

        // 顶部菜单布局
        tabLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setBackgroundColor(menuBackgroundColor);
        tabLayout.setLayoutParams(params);
        addView(tabLayout, 0);

        // 底部阴影线
        View underlineView = new View(getContext());
        underlineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1)));
        underlineView.setBackgroundColor(underlineColor);
        addView(underlineView, 1);

        // 列表内容布局（下拉菜单除按钮的文字以下）
        contentFrame = new FrameLayout(context);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, 2);
    }

    /**
     * 初始化DropDownMenu
     */
    public void setup(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Popup n must pair with tab n, so the two lists must be the same size.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }

        //添加按钮(小三角):
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }

        //添加内容视图：(一般为列表)，放入布局中
        contentFrame.addView(contentView, 0);

        // 遮罩灰色背景变黑
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        contentFrame.addView(maskView, 1);
        maskView.setVisibility(GONE);

        // Clears whatever already sits in slot 2 before the new popup container takes it.
        if (contentFrame.getChildAt(2) != null) {
            contentFrame.removeViewAt(2);
        }

        //加入列表内容:
        popupContainer = new FrameLayout(getContext());
        // Example: a 1920 px display with the default ratio of 0.5 gives a 960 px popup.
        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getDisplaySize(getContext()).y * popupHeightRatio)));
        popupContainer.setVisibility(GONE);
        contentFrame.addView(popupContainer, 2);

        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The index matches the tab number, which onTabClick reaches as childIndex / 2.
            popupContainer.addView(popupViews.get(i), i);
        }
    }

    private void addTab(List<String> tabTexts, int i) {
        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A width of 0 with weight 1 makes all tabs share the row equally.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        tab.setLayoutParams(params);
        tab.setTextColor(textColor);
        Drawable rightDrawable = getResources().getDrawable(normalIcon);
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        tab.setText(tabTexts.get(i));
        tab.setPadding(dpToPx(5), dpToPx(12), dpToPx(5), dpToPx(12));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(tab);
            }
        });
        tabLayout.addView(tab);
        // 菜单的分割线
        if (i < tabTexts.size() - 1) {
            View view = new View(getContext());
            LayoutParams lp = new LayoutParams(dpToPx(0.5f), LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setBackgroundColor(dividerColor);
            tabLayout.addView(view);
        }
    }

    /**
     * 更改tab的文字
     */
    public void setTabText(String text) {
        if (currentTab != -1) {
            ((TextView) tabLayout.getChildAt(currentTab)).setText(text);
        }
    }

    public void setTabClickable(boolean clickable) {
        // Steps by 2 so dividers are skipped.
        for (int i = 0; i < tabLayout.getChildCount(); i = i + 2) {
            tabLayout.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * Restores the open tab's colour and arrow, and hides the container and mask with the out
     * animations. The shown popup child keeps its visibility until onTabClick hides it.
     */
    public void closeMenu() {
        if (currentTab != -1) {
            ((TextView) tabLayout.getChildAt(currentTab)).setTextColor(textColor);
            Drawable rightDrawable = getResources().getDrawable(normalIcon);
            ((TextView) tabLayout.getChildAt(currentTab)).setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            popupContainer.setVisibility(GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            currentTab = -1;
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing() {
        return currentTab != -1;
    }

    /**
     * 点击Tab切换展开或关闭菜单
     */
    private void onTabClick(View tab) {
        // Example: the third tab is child 4 and its popup is child 2. Other tabs are reset and
        // their popups hidden. The in animations play only when opening from closed, so switching
        // tabs just swaps the visible popup.
        for (int i = 0; i < tabLayout.getChildCount(); i = i + 2) {
            if (tab == tabLayout.getChildAt(i)) {
                if (currentTab == i) {
                    closeMenu();
                } else {
                    if (currentTab == -1) {
                        popupContainer.setVisibility(VISIBLE);
                        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                        popupContainer.getChildAt(i / 2).setVisibility(View.VISIBLE);
                    } else {
                        popupContainer.getChildAt(i / 2).setVisibility(View.VISIBLE);
                    }
                    currentTab = i;
                    ((TextView) tabLayout.getChildAt(i)).setTextColor(selectedTextColor);
                    Drawable rightDrawable = getResources().getDrawable(selectedIcon);
                    ((TextView) tabLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                }
            } else {
                ((TextView) tabLayout.getChildAt(i)).setTextColor(textColor);
                Drawable rightDrawable = getResources().getDrawable(normalIcon);
                ((TextView) tabLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                popupContainer.getChildAt(i / 2).setVisibility(View.GONE);
            }
        }
    }



    public int dpToPx(float dp) {
        // Adds 0.5 so the int cast rounds to nearest. At density 3, 0.5 dp gives 1.5 + 0.5, which
        // is 2 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5);
    }

}
