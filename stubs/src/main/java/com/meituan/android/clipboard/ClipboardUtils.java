// Stand-in for the clipboard SDK (com.meituan.android.clipboard): writes through the system clipboard.
package com.meituan.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

/**
 * Clipboard writes of the app's modules.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts content on the clipboard under label key; token is the caller's clipboard access token.
     */
    public static void setText(String content, String key, String token) {
        Context context = ContextSingleton.getInstance();
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(key, content));
        }
    }
}
