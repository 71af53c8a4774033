package com.meituan.android.common.weaver.impl.natives;

/**
 * The kind of page being matched and the kind of text and image checks its matchers apply (1: the
 * strict check: non-blank text, a visible loaded image).
 */
public class PagePathHelper {
    public int pageType;
    public int textType;
    public int imageType;

    public int getPageType() {
        return pageType;
    }

    public int getTextType() {
        return textType;
    }

    public int getImageType() {
        return imageType;
    }
}
