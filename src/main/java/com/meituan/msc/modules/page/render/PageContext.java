package com.meituan.msc.modules.page.render;

/**
 * What a renderer knows of the page it renders.
 */
public interface PageContext {
    int getPageId();

    String getPagePath();
}
