/*
 * Builds a fresh message item view for a given integer view type, with a new instance on each
 * call. Any code not listed falls back to an unknown-message view. Most branches also pass the
 * caller's zoom ratio to the view's constructor.
 */
package com.sankuai.xm.imui.session.adapter.recycleview;

import android.content.Context;
import android.view.View;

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

/**
 * 按消息视图类型创建对应的消息条目 View
 */
public class MessageViewFactory {

    /**
     * Never returns null, because every branch, default included, assigns a newly constructed
     * view. For example, viewType 104 yields a PromotionMsgItemView built with itemZoomRatio,
     * while 7 matches no case and yields an UnknownMsgItemView.
     */
    public static View createMessageView(Context context, int viewType, float itemZoomRatio){
        View view;
        // Cases are unordered and the codes fall into two groups, 0 to 12 and 99 to 106. A new
        // type needs its own case here or it silently renders as unknown.
        switch (viewType) {
            case 1:
                view = new TextMsgItemView(context, itemZoomRatio);
                break;
            // Agent, hint and loading views are built from the context alone, so itemZoomRatio
            // does not reach them through this factory.
            case 0:
                view = new AgentMsgItemView(context);
                break;
            case 4:
                view = new ImageMsgItemView(context, itemZoomRatio);
                break;
            case 105:
                view = new HintMsgItemView(context);
                break;
            case 12:
                view = new EventMessageItemView(context, itemZoomRatio);
                break;
            case 104:
                view = new PromotionMsgItemView(context, itemZoomRatio);
                break;
            case 106:
                view = new ImagesMsgItemView(context, itemZoomRatio);
                break;
            case 102:
                view = new InteractMsgItemView(context, itemZoomRatio);
                break;
            case 100:
                view = new MusicMsgItemView(context, itemZoomRatio);
                break;
            case 99:
                view = new LoadingMsgItemView(context);
                break;
            case 101:
                view = new CallRecordsMsgItemView(context, itemZoomRatio);
                break;
            default:
                view = new UnknownMsgItemView(context, itemZoomRatio);
        }
        return view;
    }

}
