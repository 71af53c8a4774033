/*
 * Interface through which a debug server host is looked up for a bundle name.
 */
package com.dianping.prenetwork.debug;

import android.content.Context;

public interface DebugHostProvider {
    public String getDebugHost(Context context, String bundleName);
}
