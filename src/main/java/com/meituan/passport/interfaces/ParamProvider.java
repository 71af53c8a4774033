/*
 * Generic supplier that returns a parameter value of type T on demand.
 */
package com.meituan.passport.interfaces;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ParamProvider<T> {
    T getParam();
}
