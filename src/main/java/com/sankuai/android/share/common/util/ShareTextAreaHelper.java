package com.sankuai.android.share.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies the share panel's text to the clipboard for the given scene.
 */
public final class ShareTextAreaHelper {

    public interface TextAreaCallback {
        void onSuccess();

        void onError(int code, Exception exception);
    }

    private ShareTextAreaHelper() {
    }

    /**
     * Puts content on the clipboard, labelled with the scene; the token is the privacy token of the clipboard
     * access. The callback hears the result: code -1 when there is no clipboard, -2 when writing failed.
     */
    public static void copyText(Context context, String scene, String content, String token, TextAreaCallback callback) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                if (callback != null) {
                    callback.onError(-1, new IllegalStateException("no clipboard"));
                }
                return;
            }
            clipboard.setPrimaryClip(ClipData.newPlainText(scene, content));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-2, e);
            }
        }
    }
}
