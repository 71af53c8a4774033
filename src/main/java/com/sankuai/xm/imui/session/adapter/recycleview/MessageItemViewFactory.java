/*
 * Maps a message view-type integer to a newly constructed message item view for the session list.
 * SessionMessageRecycleAdapter calls create from onCreateInnerViewHolder with the type that
 * getInnerViewType returned. MessageViewHolderFactory then wraps the result using that same
 * integer. Most views receive the adapter's zoom ratio when they are constructed. The loading,
 * agent, hint, main-image and divider views take only the context. A type with no case falls
 * through to UnknownMsgItemView, so an unrecognised integer still yields a view and never throws
 * here.
 */
package com.sankuai.xm.imui.session.adapter.recycleview;

import android.content.Context;
import android.view.View;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.sankuai.xm.imui.session.view.message.AgentMsgItemView;
import com.sankuai.xm.imui.session.view.message.CallRecordsMsgItemView;
import com.sankuai.xm.imui.session.view.message.EventMessageItemView;
import com.sankuai.xm.imui.session.view.message.HintMsgItemView;
import com.sankuai.xm.imui.session.view.message.ImageMsgItemView;
import com.sankuai.xm.imui.session.view.message.ImagesMsgItemView;
import com.sankuai.xm.imui.session.view.message.InteractMsgItemView;
import com.sankuai.xm.imui.session.view.message.LoadingMsgItemView;
import com.sankuai.xm.imui.session.view.message.MusicMsgItemView;
import com.sankuai.xm.imui.session.view.message.PromotionMsgItemView;
import com.sankuai.xm.imui.session.view.message.TextMsgItemView;
import com.sankuai.xm.imui.session.view.message.UnknownMsgItemView;
import com.sankuai.xm.imui.session.view.message.banban.BanbanTextMsgItemView;
import com.sankuai.xm.imui.session.view.message.banban.DividerMsgItemView;
import com.sankuai.xm.imui.session.view.message.banban.MainImageMsgItemView;
import com.sankuai.xm.imui.session.view.message.banban.usersendimage.BanbanUserSendImageListItemView;
import com.sankuai.xm.imui.session.view.message.banban.usersendimage.BanbanUserSendSingleImageItemView;

public class MessageItemViewFactory {

    // Creates the item view for a message view type
    public static View create(Context context, int itemType, float itemZoomRatio, AgentInfo agentInfo) {
        View view;
        // Every call builds a new view and nothing is cached. How many views exist is therefore
        // limited by RecyclerView's own recycling, which only calls this when it needs a fresh
        // holder.
        switch (itemType) {
            case 1:
                // Type 1 is the only case that looks at agentInfo. A null agentInfo, or one whose
                // isBanBanAgent() is false, gets the plain TextMsgItemView. The choice is made
                // once, at creation, so a recycled holder keeps its text view class even if
                // agentInfo later changes.
                if (agentInfo != null && agentInfo.isBanBanAgent()) {
                    view = new BanbanTextMsgItemView(context, itemZoomRatio);
                } else {
                    view = new TextMsgItemView(context, itemZoomRatio);
                }
                break;
            case 4:
                view = new ImageMsgItemView(context, itemZoomRatio);
                break;
            case 99:
                view = new LoadingMsgItemView(context);
                break;
            case 0:
                view = new AgentMsgItemView(context);
                break;
            case 105:
                view = new HintMsgItemView(context);
                break;
            case 100:
                view = new MusicMsgItemView(context, itemZoomRatio);
                break;
            case 101:
                view = new CallRecordsMsgItemView(context, itemZoomRatio);
                break;
            case 102:
                view = new InteractMsgItemView(context, itemZoomRatio);
                break;
            case 104:
                view = new PromotionMsgItemView(context, itemZoomRatio);
                break;
            case 200:
                view = new MainImageMsgItemView(context);
                break;
            case 201:
                view = new BanbanUserSendSingleImageItemView(context, itemZoomRatio);
                break;
            case 202:
                view = new BanbanUserSendImageListItemView(context, itemZoomRatio);
                break;
            case 203:
                view = new DividerMsgItemView(context);
                break;
            case 106:
                view = new ImagesMsgItemView(context, itemZoomRatio);
                break;

            case 12:
                view = new EventMessageItemView(context, itemZoomRatio);
                break;
            // The adapter recognises an UnknownMsgItemView by class at bind time. It then converts
            // the bound message with transformUnknownMsg, so any type routed here is shown through
            // the unknown-message card.
            default:
                view = new UnknownMsgItemView(context, itemZoomRatio);
                break;
        }
        return view;
    }
}
