// Stand-in for the maker's privacy SDK: the clipboard wrapper.
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class PrivacyClipboardManager {
    private final ClipboardManager manager;

    public PrivacyClipboardManager(Context context) {
        manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public ClipData getPrimaryClip() {
        return manager == null ? null : manager.getPrimaryClip();
    }

    public boolean hasPrimaryClip() {
        return manager != null && manager.hasPrimaryClip();
    }
}
