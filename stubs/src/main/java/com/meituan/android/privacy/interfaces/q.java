// Stand-in for the maker's privacy SDK: the clipboard wrapper (a = primary clip, b = has one).
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class q {
    private final ClipboardManager manager;

    public q(Context context) {
        manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipData a() {
        return manager == null ? null : manager.getPrimaryClip();
    }

    public boolean b() {
        return manager != null && manager.hasPrimaryClip();
    }
}
