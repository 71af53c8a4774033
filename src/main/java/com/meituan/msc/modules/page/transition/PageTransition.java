package com.meituan.msc.modules.page.transition;

/**
 * How a page enters: its open type and whether it animates.
 */
public class PageTransition {
    public String openType;
    public boolean animated = true;

    public PageTransition(String openType) {
        this.openType = openType;
    }
}
