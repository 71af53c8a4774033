/*
 * Four render cache kinds; @Keep stops shrinking from removing or renaming them.
 */
package com.meituan.msc.modules.page.render.webview;

import androidx.annotation.Keep;

@Keep
public enum RenderCacheType {
    normal,
    renderCache,
    renderCacheTemplate,
    compileCacheTemplate,
}
