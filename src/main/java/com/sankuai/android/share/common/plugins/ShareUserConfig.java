/*
 * A single shared instance lazily reads the "share_user_defined" value from Horn's cache and keeps
 * it for later calls.
 */
package com.sankuai.android.share.common.plugins;

import com.meituan.android.common.horn.Horn;

public class ShareUserConfig {
    public static final ShareUserConfig instance = new ShareUserConfig();
    public String userDefinedCache;

    public String getUserDefined() {
        // A null result leaves the cache empty, so the next call reads Horn again.
        if (userDefinedCache == null) {
            userDefinedCache = Horn.accessCache("share_user_defined");
        }
        return userDefinedCache;
    }
    public static ShareUserConfig getInstance(){
        return instance;
    }
}
