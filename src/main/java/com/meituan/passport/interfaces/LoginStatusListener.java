/*
 * Callback through which a custom check reports whether login may proceed now.
 */
package com.meituan.passport.interfaces;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LoginStatusListener {

    /**
     * {@code true}表示可以登录；{@code false}表示暂不能登录
     */
    void onLoginStatus(boolean status);
}
