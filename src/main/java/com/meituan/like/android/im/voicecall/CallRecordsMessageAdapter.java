/*
 * Adapts the general session message adapter for the call-record list. It always shows sender card
 * info and turns off the playback state callback. It tags every created message view with a
 * call-records data source. When binding, unknown message views get a transformed message, and
 * only the last row gets a 16dp bottom margin.
 */
package com.meituan.like.android.im.voicecall;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.meituan.android.common.ui.utils.UIUtils;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.adapter.HeaderFooterRecyclerAdapter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.adapter.recycleview.SessionMessageRecycleAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.message.UnknownMsgItemView;

import org.jetbrains.annotations.NotNull;

public class CallRecordsMessageAdapter extends SessionMessageRecycleAdapter {

    public CallRecordsMessageAdapter(AgentInfo agentInfo, SessionContext sessionContext) {
        // Passes null as the third argument of the session adapter constructor.
        super(agentInfo, sessionContext, null);
    }

    private static final String TAG = "CallRecordsMessageAdapt";

    @Override
    public boolean isShowVCard() {
        return true;
    }

    @Override
    public boolean isNeedExoPlayStateCallback() {
        return false;
    }

    @Override
    public void onBindInnerViewHolder(@NotNull HeaderFooterRecyclerAdapter.ItemViewHolder holder, int position) {
        UIMessage uiMessage = sessionMsgListData.get(position);
        if (uiMessage == null) return;
        if (holder.itemView instanceof UnknownMsgItemView) {
            uiMessage = transformUnknownMsg(uiMessage);
        }

        if (holder.itemView instanceof IMBaseMsgItemView) {
            IMBaseMsgItemView msgItemView = (IMBaseMsgItemView) holder.itemView;
            msgItemView.updateData(uiMessage, position);
            if (isShowVCard()) {
                getVCardInfoFromUIMessage(uiMessage);
                // The card info is fetched from the message first and then read from vCardInfoMap
                // by the raw message's sender uid.
                msgItemView.updateVCardInfo(vCardInfoMap.get(uiMessage.getRawMsg().getFromUid()));
            }
        }

        try {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Only the final inner item gets the extra 16dp, built on a copy of its current layout
            // params.
            if (position == getInnerItemCount() - 1) {
                //最后一项增加底部间距
                ViewGroup.MarginLayoutParams retParams = new ViewGroup.MarginLayoutParams(layoutParams);
                retParams.bottomMargin = UIUtils.dip2px(holder.getView().getContext(), 16);
                holder.itemView.setLayoutParams(retParams);
                return;
            } else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                holder.itemView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            // A failure while setting margins is only logged, and the row keeps whatever margin it
            // had.
            LogUtil.reportLoganWithTag(TAG, "语音通话记录列表设置边距异常", e);
        }
    }

    @NonNull
    @NotNull
    @Override
    public HeaderFooterRecyclerAdapter.ItemViewHolder onCreateInnerViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Builds the holder as usual, then tags message views with "call_records_page" so they can
        // tell this list apart from others.
        HeaderFooterRecyclerAdapter.ItemViewHolder holder = super.onCreateInnerViewHolder(parent, viewType);
        View itemView = holder.itemView;
        if (itemView instanceof IMBaseMsgItemView) {
            ((IMBaseMsgItemView) itemView).setDataSource("call_records_page");
        }
        return holder;
    }
}
