/*
 * Supplies the passport module's IPassportProvider by passing each call directly to the matching
 * LogUtil or EnvUtils method, adding no logic of its own.
 */
package com.meituan.passport.moduleinterface;

import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.api.IPassportProvider;

public class PassportProviderImpl implements IPassportProvider {
    @Override
    public void throwExceptionIfDebug(String message) {
        LogUtil.throwExceptionIfDebug(message);
    }

    @Override
    public void throwExceptionIfDebug(Throwable e) {
        LogUtil.throwExceptionIfDebug(e);
    }

    @Override
    public boolean isDebug() {
        return EnvUtils.isDebug();
    }
}
