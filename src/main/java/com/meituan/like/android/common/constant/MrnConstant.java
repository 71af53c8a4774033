/*
 * Names of two URI query parameters, shared so callers spell them identically.
 */
package com.meituan.like.android.common.constant;

public class MrnConstant {

    public static final String URI_QUERY_KEY_IS_LONGIN = "isLogin";

    public static final String URI_QUERY_KEY_IS_PREFETCH_ON = "isPrefetchOn";

}
