/*
 * Receives data messages and tokens from the Honor push SDK. Each message is parsed as JSON and
 * tagged with channel 12. It is then dropped as expired or duplicate, passed through, or shown as
 * a notification. A result status goes back through PushClient. New non-empty tokens are reported
 * under channel 12, and parsing failures are only logged.
 */
package com.dianping.honorpush;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushClient;
import com.dianping.base.push.pushservice.PushManager2;
import com.dianping.base.push.pushservice.PushMessageBuilder;
import com.dianping.base.push.pushservice.PushTokenReporter;
import com.dianping.base.push.pushservice.util.PushTimeUtils;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.meituan.like.android.common.hook.PushNotificationHelperHook;

import org.json.JSONObject;

public class DpHonorMessageService extends HonorMessageService {

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        super.onMessageReceived(message);
        // With a null message the empty string makes new JSONObject throw, so control lands in the
        // catch and no result is sent.
        String content = "";
        if (message != null) {
            content = message.getData();
        }
        HonorPushHelper.logInfo("msg = " + content);

        try {
            JSONObject msgObj = new JSONObject(content);
            // getString throws when pushmsgid is absent, which aborts before any status is sent;
            // expired defaults to 0, which the check below treats as never expiring.
            String pushMsgId = msgObj.getString("pushmsgid");
            long expired = msgObj.optLong("expired", 0);
            // 12: 荣耀推送通道
            msgObj.put("pushchannel", 12);
            // 101 is sent when the message is passed through or shown; 103 and 102 replace it for
            // expired and duplicate messages.
            int status = 101;
            // Example: expired 1000 with a current push time of 2000 gives status 103, and nothing
            // is shown.
            if (expired != 0 && expired <= PushTimeUtils.currentTimeMillis(this)) {
                status = 103;
            } else {
                if (PushManager2.getInstance(this).isDuplicate(pushMsgId)) {
                    status = 102;
                } else {
                    int passthrough = msgObj.optInt("passthrough", 0);
                    if (passthrough == 1) {
                        PushUtils.handlePassThroughMessage(this, msgObj);
                        // Only the pass-through branch calls markReceived here; the notification
                        // branch hands the whole message to the hook.
                        PushManager2.getInstance(this).markReceived(pushMsgId);
                    } else {
                        PushNotificationHelperHook.showPushNotification(PushManager2.getInstance(this), msgObj);
                    }
                }
            }
            sendPushResult(this, status, msgObj);
        } catch (Exception e) {
            HonorPushHelper.logInfo("onMessageReceived Exception: " + e.toString());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        HonorPushHelper.logInfo("onNewToken token:" + token);
        //上报到服务端
        if (!TextUtils.isEmpty(token)) {
            PushTokenReporter.reportToken(this, 12, token);
        }
    }

    /**
     * Builds the result from the message's group id, message id and channel (default 12) and sends
     * it through PushClient; if a put fails, the error is logged and the partial payload is still
     * sent.
     */
    public final void sendPushResult(Context context, int status, JSONObject msgInfo) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", msgInfo.optString("groupid", ""));
            paramsObj.put("pushmsgid", msgInfo.optString("pushmsgid", ""));
            paramsObj.put("type", msgInfo.optInt("pushchannel", 12));
        } catch (Exception e) {
            HonorPushHelper.logError("paramsObj", e);
        }
        String pushResultMsg = PushMessageBuilder.build(context, status, paramsObj);
        PushClient.getInstance(context).send(pushResultMsg);
    }
}
