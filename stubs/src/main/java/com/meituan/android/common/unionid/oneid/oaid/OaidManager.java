// Stand-in for the maker's device-id SDK: the advertising id (OAID). No OAID provider runs here,
// so the locally known value is empty.
package com.meituan.android.common.unionid.oneid.oaid;

import android.content.Context;

public class OaidManager {
    private static final OaidManager INSTANCE = new OaidManager();

    public static OaidManager getInstance() {
        return INSTANCE;
    }

    public String getLocalOAID(Context context) {
        return "";
    }
}
