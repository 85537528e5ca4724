/*
 * Each constant holds a text color and a background color as ARGB ints. ReadSettingDialog lists
 * every style except NIGHT and relies on NIGHT staying last so list positions match ordinals.
 */
package com.fenbetec.reader.widget.page;

/**
 * 阅读背景样式: 文字颜色和背景颜色, 序号与 PageStyleAdapter 的各行对应
 */
public enum PageStyle {
    BG_0(0xFF2C2C2C, 0xFFFFFFFF),
    BG_1(0xFF2F332D, 0xFFF5EFD8),
    BG_2(0xFF3A3124, 0xFFE7DCBE),
    BG_3(0xFF283C2A, 0xFFCCE8CF),
    BG_4(0xFF1D2C3C, 0xFFD6E6F2),
    NIGHT(0xFF8C8C8C, 0xFF121212);

    private int fontColor;
    private int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
