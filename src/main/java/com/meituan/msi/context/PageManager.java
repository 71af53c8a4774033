package com.meituan.msi.context;

import com.meituan.msi.page.IPage;

/**
 * A container's pages by id.
 */
public interface PageManager {
    IPage getPage(int pageId);
}
