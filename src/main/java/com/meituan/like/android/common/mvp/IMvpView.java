/*
 * Operations a presenter may call on its page: control and query a loading indicator, show a
 * toast, and close the page.
 */
package com.meituan.like.android.common.mvp;

public interface IMvpView {

    /**
     * 显示loading
     */
    void showLoading();

    /**
     * 关闭loading
     */
    void dismissLoading();

    /**
     * 是否正在loading
     */
    boolean isLoading();

    /**
     * 展示Toast
     */
    void showToast(String message);

    /**
     * 关闭页面
     */
    void closePage();
}
