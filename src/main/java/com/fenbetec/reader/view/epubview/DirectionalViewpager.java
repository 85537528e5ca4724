/*
 * A ViewPager with only the XML constructor, so it is inflated from layouts rather than built in
 * code.
 */
package com.fenbetec.reader.view.epubview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * EPUB 阅读的翻页容器: 每个 spine 一页, 左右滑动翻章.
 */
public class DirectionalViewpager extends ViewPager {

    public DirectionalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
