/*
 * Exposes the context that MSIAppContext.init stored; null before that.
 */
package com.meituan.msi;

import android.content.Context;

public class MsiRuntime {
    public static Context getContext() {
        return MSIAppContext.getContext();
    }
}
