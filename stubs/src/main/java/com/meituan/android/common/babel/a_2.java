// Stand-in for the Babel metrics client (com.meituan.android.common.babel): records are kept on the device; no metrics
// backend is reached.
package com.meituan.android.common.babel;

import com.meituan.android.common.kitefly.Log;

/**
 * The client entry callers name a_2; g reports a metric, as BabelClient.report does.
 */
public final class a_2 {

    private a_2() {
    }

    public static void g(Log log) {
        BabelClient.report(log);
    }
}
