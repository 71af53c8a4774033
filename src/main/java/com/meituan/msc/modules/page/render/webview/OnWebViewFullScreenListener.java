/*
 * Two callbacks: show a given view with its callback, and hide it.
 */
package com.meituan.msc.modules.page.render.webview;

import android.view.View;

public interface OnWebViewFullScreenListener {
    void showCustomView(View view, FullScreenViewCallback customView);

    void hideCustomView();
}
