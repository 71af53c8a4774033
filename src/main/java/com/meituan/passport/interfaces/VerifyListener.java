/*
 * Custom verification hook that reports through the given listener whether login may continue.
 */
package com.meituan.passport.interfaces;

import androidx.annotation.RestrictTo;

/**
 * 自定义校验
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface VerifyListener {

    void onVerify(LoginStatusListener statusListener);
}
