/*
 * Maps one Throwable to another. IDENTITY returns its argument unchanged, for callers that need no
 * translation.
 */
package com.meituan.passport.network.converter;

public interface ThrowableConverter {
    Throwable convert(Throwable throwable);

    ThrowableConverter IDENTITY = new ThrowableConverter() {
        @Override
        public Throwable convert(Throwable throwable) {
            return throwable;
        }
    };
}
