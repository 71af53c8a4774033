/*
 * Attaches a view with its parameters, and exposes and refreshes the page's content view.
 */
package com.meituan.msc.modules.page;

import android.view.View;

import com.meituan.msi.page.IPage;

public interface PageView {
    void attachView(View view, IPage.ViewParams viewParams);

    View getContentView();

    void refreshView();
}
