/*
 * Binds a call-record message: the title shows the call duration and the description shows the
 * last transcript lines, and both are resized by itemZoomRatio on each bind. updateContentData
 * stores the message's rtcSessionId, and onContentClick later passes it to the call records
 * screen, so binding must come before a tap. When the extension object is not a
 * VoiceCallMsgExtendData, the view shows a placeholder, hides the title and clears rtcSessionId.
 * An exposure event is reported at most once per message, using the message's exposed flag.
 */
package com.sankuai.xm.imui.session.view.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordMsg;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.voicecall.CallRecordsActivity;
import com.meituan.like.android.im.voicecall.helper.VoiceCallReportHelper;
import com.meituan.like.android.im.voicecall.model.VoiceCallMsgExtendData;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.CallRecordsMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

@SuppressLint("ViewConstructor")
public class CallRecordsMsgItemView extends IMBaseMsgItemView<CallRecordsMessage> {

    public TextView titleView;
    public TextView descView;
    /**
     * Written only by updateContentData and read by onContentClick. It is null after a failed
     * parse and is passed on unchanged.
     */
    public String rtcSessionId;

    public CallRecordsMsgItemView(Context context, float itemZoomRatio) {
        super(context, itemZoomRatio);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.xm_sdk_chat_call_record_msg;
    }

    @Override
    public void initContentView(View view) {
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
    }

    @Override
    public void onContentClick(View v) {
        super.onContentClick(v);
        // Without a session context a tap does nothing, neither selection nor navigation.
        if (sessionContext == null) {
            return;
        }
        // In multi-select mode a tap toggles selection instead of opening the record screen.
        // Outside that mode, a missing agent info also makes the tap do nothing.
        if (sessionContext.isMultiSelectMode()) {
            // 多选模式
            onMsgSelectStatusChange();
        } else if (sessionContext.getAgentInfo() != null) {
            CallRecordsActivity.open((Activity) getContext(), sessionContext.getAgentInfo(), rtcSessionId, sessionContext.getSessionId(), sessionContext.getSessionInfo());
            VoiceCallReportHelper.reportVoiceCallMsgMC((Activity) getContext(), sessionContext.getAgentInfo().agentId);
        }
    }

    @Override
    public void updateContentData(UIMessage uiMessage) {
        if (uiMessage == null) {
            return;
        }

        // The width is reset on every bind because views are reused. It is 225dp scaled by the
        // ratio, so a ratio of 0.8 gives dp2px(180).
        ViewGroup.LayoutParams layoutParams = descView.getLayoutParams();
        layoutParams.width = ViewUtils.dp2px(getContext(), 225f * itemZoomRatio);
        descView.setLayoutParams(layoutParams);

        // The pixel size is already scaled, so it is applied in PX units and Android does not
        // convert it a second time.
        float titleSize = getResources().getDimensionPixelSize(R.dimen.dimen_15dp) * itemZoomRatio;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        float descSize = getResources().getDimensionPixelSize(R.dimen.dimen_14dp) * itemZoomRatio;
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        // The title is made visible again each time because a recycled view may still carry GONE
        // from the failure branch.
        titleView.setVisibility(VISIBLE);
        Object entity = uiMessage.getExtensionObj();
        if (entity instanceof VoiceCallMsgExtendData) {
            VoiceCallMsgExtendData recordMsg = (VoiceCallMsgExtendData) entity;
            if (recordMsg == null) {
                return;
            }

            rtcSessionId = recordMsg.rtcSessionId;
            String durationStr = formatDuration(recordMsg.rtcCallDuration);
            // The duration comes from formatDuration, so 125 seconds shows "02:05" and 3725
            // seconds shows "01:02:05".
            titleView.setText(String.format("通话时长  %s", durationStr));
            descView.setText(buildRecordText(recordMsg.lastMsgList, uiMessage.getRawMsg().getFromName()));

            // The flag is set only after a report is sent. If the context is not an Activity or
            // the agent info is missing, the flag stays false and a later bind can still report.
            if (!uiMessage.isExposed() && getContext() instanceof Activity) {
                if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                    VoiceCallReportHelper.reportVoiceCallMsgMV((Activity) getContext(), sessionContext.getAgentInfo().agentId);
                    uiMessage.setExposed(true);
                }
            }
        } else {
            // 消息转格式失败
            rtcSessionId = null;
            // Hiding the title leaves only the placeholder text in the description.
            titleView.setVisibility(GONE);
            descView.setText("[您收到了一条未知消息，请下载新版本后查看]");
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "CallRecordsMsgView getExtensionObj 强转失败：" + uiMessage.getRawMsg().getExtension());
        }
    }

    @SuppressLint("DefaultLocale")
    public final String formatDuration(int totalSeconds) {
        // Seconds are split into h/m/s. For example, 3725 gives 1, 2 and 5. Hours are not capped,
        // and the hour field appears only when it is nonzero.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public final String buildRecordText(List<VoiceCallRecordMsg> call_data, String agentName) {
        // A null or empty list yields an empty description.
        if (CollectionUtils.isEmpty(call_data)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < call_data.size(); i++) {
            VoiceCallRecordMsg msg = call_data.get(i);
            if (msg != null) {
                // Entries whose role is "user" get the fixed self label, and every other role gets
                // agentName. A null agentName is appended as the text "null".
                String prefix = "user".equals(msg.role) ? "我" : agentName;
                builder.append(prefix).append(":  ").append(msg.content);
            }
            // The separator is added even after a null entry, so a null in the middle produces an
            // empty line. For example, [user "hi", agent "ok"] with agent name A gives the self
            // label + ":  hi\nA:  ok".
            if (i != call_data.size() - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}
