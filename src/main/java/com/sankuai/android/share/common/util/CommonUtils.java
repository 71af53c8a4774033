/*
 * Two share-panel helpers. One copies text to the clipboard through ShareTextAreaHelper and
 * reports the outcome with a snackbar, a log line and an optional listener. The other publishes a
 * click notification with the panel type and button name through PublishCenter.
 */
package com.sankuai.android.share.common.util;

import android.text.TextUtils;
import android.view.View;

import com.sankuai.android.share.R;
import com.sankuai.android.share.util.ShareLogger;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.sankuai.titans.protocol.utils.PublishCenter;

import org.json.JSONObject;

public class CommonUtils {

    // Copies content to the clipboard and shows the (shortened) text as a hint
    public static void autoCopyText(final View view, final String content, final String text, final IAutoCopyResultListener resultListener) {
        // Texts longer than 8 characters are cut to their first 7. For example, a 10-character
        // text shows 7 characters, while an 8-character text stays whole.
        String shortText = text.length() > 8 ? text.substring(0, 7) : text;
        ShareTextAreaHelper.copyText(view.getContext(), "com.meituan.share.panelTextArea", content, "PRIVACY_TOKEN_PLACEHOLDER", new ShareTextAreaHelper.TextAreaCallback(){

            @Override
            public void onSuccess() {
                // An empty text falls back to the stock copy-success string instead of the
                // shortened text.
                new SnackbarBuilder(view, !TextUtils.isEmpty(text) ? shortText : view.getContext().getText(R.string.share_copy_success), 0).show();
                // The listener is optional, so a null listener only skips the callback.
                if (resultListener != null) {
                    resultListener.onResult(true);
                }
                ShareLogger.log("自动复制运营区文案 成功 content:" + shortText);
            }

            @Override
            public void onError(int n, Exception exception) {
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                ShareLogger.log("自动复制运营区文案 失败 content:" + content);
            }
        });
    }

    public static void publishClickEvent(String panelType, String buttonName) {

        try {
            JSONObject data = new JSONObject();
            data.put("panelType", panelType);
            data.put("buttonName", buttonName);
            // Any JSON or publish exception is swallowed, so a failed click event never reaches
            // the caller.
            PublishCenter.getInstance().publish("com.meituan.notification.share.click", data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives whether the clipboard copy succeeded; it is called from the copy callback.
     */
    public interface IAutoCopyResultListener {
        void onResult(boolean success);
    }
}
