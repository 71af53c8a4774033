/*
 * Shows a right-aligned card listing suggested replies that the user can tap to send. bindHints
 * rebuilds one row per HintModel through addHintItem, sets a title with the count, and reports
 * exposure once per message. Each row's click runs sendHintMessage, which sends the hint text as a
 * text message through IMUIManager for the current session and reports the tap.
 */
package com.sankuai.xm.imui.session.view.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.HintModel;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

public class HintMsgItemView extends FrameLayout {

    public TextView titleView;

    public ViewGroup container;

    public HintMsgItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HintMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.im_msg_hint_item_view, this, true);
        View root = findViewById(R.id.hint_root);
        titleView = findViewById(R.id.im_msg_hint_title);
        container = findViewById(R.id.im_hint_container);
        // The card is 300dp wide and pinned to the end side with a 16dp top margin and a 12dp end
        // margin, while the view itself spans the full row width (-1 is MATCH_PARENT, -2 is
        // WRAP_CONTENT) as a RecyclerView item.
        int maxWidth = ViewUtils.dp2px(getContext(), 300);
        LayoutParams lp = new LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        lp.topMargin = ViewUtils.dp2px(getContext(), 16);
        lp.rightMargin = ViewUtils.dp2px(getContext(), 12);
        root.setLayoutParams(lp);
        setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }

    @SuppressLint("SetTextI18n")
    public void bindHints(SessionContext sessionContext, List<HintModel> hints, UIMessage uiMessage) {
        // Old rows are removed first, so binding a recycled view again does not stack the previous
        // hints under the new ones.
        container.removeAllViews();
        for (HintModel hint : hints){
            addHintItem(sessionContext, hint);
        }
        // The title carries the list size. An empty list shows a count of 0 and no rows.
        titleView.setText("帮你准备了 " + hints.size() + " 条回复，点击发送");
        // 曝光上报
        if (!uiMessage.isExposed()){
            uiMessage.setExposed(true);
            if (sessionContext != null && sessionContext.getAgentInfo() != null){
                AgentStatisticsReporter.reportHintMsgShow(this, sessionContext.getAgentInfo().agentId);
            }
        }
    }

    public final void addHintItem(SessionContext sessionContext, HintModel hintModel) {
        String hintMsg = hintModel.hintMsg;
        FrameLayout item = new FrameLayout(getContext());
        container.addView(item);
        // Each row has 12dp side padding, 10dp vertical padding and an 8dp gap above it, inside a
        // translucent rounded background.
        int left = getItemPadding();
        int right = left;
        int top = ViewUtils.dp2px(getContext(), 10);
        int bottom = top;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = ViewUtils.dp2px(getContext(), 8);
        item.setPadding(left, top, right, bottom);
        item.setLayoutParams(lp);
        item.setBackgroundResource(R.drawable.bg_shape_rect_1affffff);
        TextView text = new TextView(getContext());
        text.setText(hintMsg);
        text.setTextSize(16.0f);
        text.setTextColor(ContextCompat.getColor(getContext(), com.horcrux.svg.R.color.white));
        LayoutParams tlp = new LayoutParams(-2, -2);
        tlp.gravity = Gravity.CENTER_VERTICAL;
        // The 24dp end margin on the text leaves room for the 18dp send icon that sits at the
        // row's end.
        tlp.rightMargin = ViewUtils.dp2px(getContext(), 24);
        text.setLayoutParams(tlp);
        ImageView iv = new ImageView(getContext());
        int iconSize = ViewUtils.dp2px(getContext(), 18);
        LayoutParams lv = new LayoutParams(iconSize, iconSize);
        lv.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(lv);
        iv.setImageResource(R.drawable.icon_send);
        // The icon is added before the text, so the text is drawn above it if the two ever
        // overlap.
        item.addView(iv);
        item.addView(text);
        item.setOnClickListener(v -> sendHintMessage(sessionContext, hintMsg, v));
    }

    private void sendHintMessage(SessionContext sessionContext, String text, View view) {
        if (sessionContext == null) {
            return;
        }
        TextMessage message = MessageFactory.createTextMessage(text, MessageFactory.createCommonExtension(UserMessageSource.HINT_ITEM, sessionContext));
        // The result decides only whether onSendSuccess runs: 0 counts as success. The click is
        // reported whenever agent info exists, whatever the send result.
        int ret = IMUIManager.getInstance().sendSimpleMessage(message, sessionContext, false);

        if (ret == 0) {
            sessionContext.onSendSuccess();
        }

        if (sessionContext.getAgentInfo() != null) {
            String agentId = sessionContext.getAgentInfo().agentId;
            AgentStatisticsReporter.reportHintMsgSelectionClick(this, agentId);
        }
    }

    public final int getItemPadding() {
        return ViewUtils.dp2px(getContext(), 12);
    }


}
