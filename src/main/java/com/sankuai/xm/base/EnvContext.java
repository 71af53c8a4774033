package com.sankuai.xm.base;

import android.content.Context;

/**
 * Environment of the SDK: the app's context, the start level and the mode (1: visitor).
 */
public class EnvContext {
    private static final EnvContext sInstance = new EnvContext();

    private Context mContext;
    private int mInitLevel;
    private int mMode;

    public static EnvContext getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getInitLevel() {
        return mInitLevel;
    }

    public int getMode() {
        return mMode;
    }
}
