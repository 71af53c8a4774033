/*
 * Holds one menu item's label, icon, click callback and optional tap effects, which
 * PopWindowRecycleAdapter draws and CommonPopupWindow acts on. The label and icon always come from
 * a MessagePopupMenuType. The two shorter constructors leave closeDelay and gifDrawableId at 0 and
 * the click strings null.
 */
package com.meituan.like.android.common.view.popmenu;

import androidx.annotation.DrawableRes;

public class MenuEntity {

    @DrawableRes
    public int menuIcon;

    public String menuText;

    /**
     * Milliseconds before the popup closes after a tap; 0 or less closes it at once.
     */
    public long closeDelay;

    /**
     * A value of 0 means no animation; otherwise a tap plays it as a GIF in place of the icon and
     * applies clickText and clickTextColor.
     */
    @DrawableRes
    public int gifDrawableId;

    public String clickText;

    public String clickTextColor;

    private final OnMenuClickListener menuClickListener;

    /**
     * Color string for Color.parseColor; when null or empty the layout's color stays, and a value
     * that fails to parse is logged and ignored.
     */
    public String menuTextColor;

    public MenuEntity(MessagePopupMenuType type, OnMenuClickListener onClickListener) {
        this.menuText = type.getText();
        this.menuIcon = type.getIcon();
        this.menuClickListener = onClickListener;
    }

    public MenuEntity(MessagePopupMenuType type, String textColor, OnMenuClickListener onClickListener) {
        this.menuText = type.getText();
        this.menuIcon = type.getIcon();
        this.menuTextColor = textColor;
        this.menuClickListener = onClickListener;
    }

    public MenuEntity(MessagePopupMenuType type, long closeDelay, @DrawableRes int gifDrawableId, String clickText, String clickTextColor, OnMenuClickListener onClickListener) {
        this.menuText = type.getText();
        this.menuIcon = type.getIcon();
        this.closeDelay = closeDelay;
        this.gifDrawableId = gifDrawableId;
        this.clickText = clickText;
        this.clickTextColor = clickTextColor;
        this.menuClickListener = onClickListener;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    public int getMenuAnimGif() {
        return gifDrawableId;
    }

    public OnMenuClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuText() {
        return menuText;
    }

    public String getMenuTextColor() {
        return menuTextColor;
    }
}
