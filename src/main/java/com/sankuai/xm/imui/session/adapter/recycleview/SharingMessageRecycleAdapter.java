/*
 * Adapter variant for displaying a shared chat record. It keeps the session adapter's message
 * list, factories and view setup, but builds its own header, footer and row styling. The header is
 * a text tip that names the agent. The footer shows a QR code for the agent's share link. Every
 * message row is styled for sharing, with vCard display switched on and the playback callback not
 * registered. Message rows are still created through the parent's onCreateInnerViewHolder.
 */
package com.sankuai.xm.imui.session.adapter.recycleview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.share.SharingContentCreator;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.message.UnknownMsgItemView;

import org.jetbrains.annotations.NotNull;

public class SharingMessageRecycleAdapter extends SessionMessageRecycleAdapter {

    @Override
    public void onBindInnerViewHolder(@NotNull ItemViewHolder holder, int position) {
        // Only IMBaseMsgItemView rows are bound here. Agent, loading and hint views, which the
        // parent binds, are left as they were created.
        UIMessage uiMessage = sessionMsgListData.get(position);
        if (uiMessage == null) return;
        if (holder.itemView instanceof UnknownMsgItemView) { //如果遇到自定义的消息类型，一律使用UnknownItem来显示消息卡片。
            uiMessage = transformUnknownMsg(uiMessage);
        }
        if (holder.itemView instanceof IMBaseMsgItemView) {
            // Row 0 gets the drawable background, and every later row gets the flat #EBEDF0
            // colour.
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.bg_rv_char_record_sharing);
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#EBEDF0"));
            }
            ((IMBaseMsgItemView) holder.itemView).setShowVCardName(true);
            ((IMBaseMsgItemView) holder.itemView).setEnableLongClick(false);
            ((IMBaseMsgItemView) holder.itemView).updateData(uiMessage, position);
            if (isShowVCard()) {
                getVCardInfoFromUIMessage(uiMessage);
                ((IMBaseMsgItemView) holder.itemView).updateVCardInfo(vCardInfoMap.get(uiMessage.getRawMsg().getFromUid()));
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Header and footer types are checked before any message type. A message view type equal
        // to a registered header or footer type would therefore get a header or footer view.
        if (mHeaderViewTypes.contains(viewType)) {
            TextView tvTips = new TextView(context);
            tvTips.setTextColor(Color.parseColor("#F9E2AE"));
            tvTips.setTextSize(14);
            tvTips.setGravity(Gravity.CENTER_HORIZONTAL);
            // The tip text reads agentInfo.name, so agentInfo must be non-null whenever a header
            // is registered.
            tvTips.setText("快来看啊，我和" + agentInfo.name + "的聊天可太精彩了！");
            tvTips.setBackgroundResource(R.drawable.bg_session_top);

            int paddingTop = (int) context.getResources().getDimension(R.dimen.dimen_13dp);
            int paddingLeft = (int) context.getResources().getDimension(R.dimen.dimen_39dp);
            int paddingRight = (int) context.getResources().getDimension(R.dimen.dimen_39dp);
            tvTips.setPadding(paddingLeft, paddingTop, paddingRight, 0);

            // A freshly created TextView has no layout params, so this sets full-width,
            // wrap-height RecyclerView.LayoutParams, the type RecyclerView expects on item views.
            if (tvTips.getLayoutParams() == null) {
                tvTips.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new HeaderViewHolder(tvTips);
        }

        if (mFooterViewTypes.contains(viewType)) {
            // Inflated with a null parent, so the layout attributes on the footer layout's root
            // are not turned into layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_footer_white, null, false);
            ImageView qrPod = view.findViewById(R.id.iv_qr_code);
            if (qrPod != null) {
                // The QR image encodes the share URL built from agentInfo. A layout without
                // iv_qr_code skips the QR step.
                String url = SharingContentCreator.buildShareUrl(agentInfo);
                SharingContentCreator.setQrCodeImage(context, qrPod, url);
            }
            return new FooterViewHolder(view);
        }

        return onCreateInnerViewHolder(parent, viewType);
    }

    /**
     * Passes a null emotion processor, so the parent fetches one from EmotionManager when the
     * first view is created. The parent constructor calls isNeedExoPlayStateCallback, which this
     * class overrides to return false.
     */
    public SharingMessageRecycleAdapter(AgentInfo agentInfo, SessionContext sessionContext) {
        super(agentInfo, sessionContext, null);
    }

    @Override
    public boolean isShowVCard() {
        return true;
    }

    @Override
    public boolean isNeedExoPlayStateCallback() {
        return false;
    }
}
