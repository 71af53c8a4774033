/*
 * Listens for the LKSetupLoginNotification event on the "wow" channel of MsiEventManager and, when
 * it arrives, opens login on the top activity if no user is logged in. The event payload can set
 * the login title, scene id and full-screen choice, with defaults when it is missing or malformed.
 * register stores the listener in mscEventListener so that unregister can remove that same
 * instance, and unregister then clears the field, so a second unregister does nothing.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.msi.MsiEventManager;
import com.meituan.msi.event.MsiEventListener;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MscLoginReceiver {
    public MsiEventListener mscEventListener;

    public static void handleMscEvent(Context context, String eventName, String mscChannelId, JsonObject extraData, String tag) {
        String process = ProcessUtils.getCurrentProcessName(context);
        // A null payload becomes the empty string, which fails JSON parsing below, so the default
        // hint, an empty cid and half-screen login are used.
        String dataStr = extraData != null ? extraData.toString() : "";
        LogUtil.reportLoganWithTag("LoginMSCReceiver", "收到MSC EVENT，{0},{1},{2},{3}", eventName, mscChannelId, process, dataStr);

        if ("LKSetupLoginNotification".equals(eventName)) {
            String title = UserSessionHelper.getLoginHint("");
            String cid = "";
            boolean isFull = false;
            try {
                JSONObject eventData = new JSONObject(dataStr);
                String parsedTitle = eventData.optString("title", "");
                // An empty or missing title keeps the default hint from getLoginHint("").
                if (!TextUtils.isEmpty(parsedTitle)) {
                    title = parsedTitle;
                }
                cid = eventData.optString("cid", "");
                isFull = eventData.optBoolean("isFull", false);
            } catch (JSONException e) {
                LogUtil.reportLoganWithTag("LoginMSCReceiver", "LKSetupLoginNotification extraParams: " + dataStr);
            }
            // Login opens only when there is a top activity and no user is logged in; otherwise
            // the event is just logged.
            Activity topActivity = AppLifecycle.getInstance().getTopActivity();
            if (topActivity != null && !UserSessionHelper.isLoggedIn()) {
                // Passes an empty jump URL, so any earlier pendingUrl is cleared and nothing opens
                // after this login succeeds.
                UserSessionHelper.loginWithPendingUrl(topActivity, title, cid, isFull, "");
            }
        }
    }

    public void register(Context context) {
        // The listener's category goes through as the channel id and its trace id as the tag, and
        // handleMscEvent uses the channel id only in its log line.
        mscEventListener = (eventName, category, params, traceId) -> {
            handleMscEvent(context, eventName, category, params, traceId);
        };

        MsiEventManager.addEventListener("LKSetupLoginNotification", "wow", mscEventListener);
    }

    public void unregister() {
        if (mscEventListener != null) {
            MsiEventManager.removeEventListener("LKSetupLoginNotification", "wow", mscEventListener);
            mscEventListener = null;
        }
    }
}
