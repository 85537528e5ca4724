/*
 * Order must match ReadSettingDialog.MODE_IDS, which maps ordinals to buttons.
 */
package com.fenbetec.reader.widget.page;

/**
 * 翻页模式, 按序号存在 ReadPreferences 里
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
