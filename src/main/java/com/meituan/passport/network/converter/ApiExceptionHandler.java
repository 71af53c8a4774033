/*
 * Handles an ApiException together with an autoRegisterEnv flag and returns a boolean result.
 */
package com.meituan.passport.network.converter;

import com.meituan.passport.exception.ApiException;

public interface ApiExceptionHandler {
    boolean handle(ApiException e, boolean autoRegisterEnv);
}
