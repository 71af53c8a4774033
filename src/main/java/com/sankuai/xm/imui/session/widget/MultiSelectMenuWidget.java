/*
 * Drives the bottom menu shown while the user multi-selects chat messages: a quick-select button
 * showing the selected count and a share button. The panel event types passed to onBind toggle
 * selection mode and show or hide the menu. Selection changes arrive on the main thread through
 * EventBus and are stored in the static MultiSelectManager, which every button, label and share
 * action reads. Share is allowed only for a public, approved agent and a context that is an
 * Activity.
 */
package com.sankuai.xm.imui.session.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.imui.common.widget.Widget;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.MsgSelectedEvent;
import com.sankuai.xm.imui.session.manager.MultiSelectManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiSelectMenuWidget extends Widget<UIMessage> {

    /**
     * Both views are assigned in onCreateView; the click handlers and OnMsgSelected use
     * quickSelectButton without a null check, so they depend on that having run.
     */
    public TextView quickSelectButton;
    public View shareButton;
    /**
     * Time of the last accepted share click, in milliseconds, used to debounce onShareClicked.
     */
    public long lastClickTime = 0;
    public final SessionContext session;
    /**
     * Set by panel event type 4 and cleared by type 5; while false, OnMsgSelected ignores every
     * selection event.
     */
    public boolean selecting = false;

    public MultiSelectMenuWidget(SessionContext session) {
        this.session = session;
    }

    private void onShareClicked(View view) {
        long currentTime = System.currentTimeMillis();
        // ignore repeated clicks within 300 ms
        if(currentTime - lastClickTime < 300) return ;
        // Only accepted clicks update the timestamp: clicks at 1000, 1200 and 1350 ms share at
        // 1000 and 1350, because 1350 - 1000 = 350 is not under 300.
        lastClickTime = currentTime;
        shareMessages(MultiSelectManager.getSelectedMessages());
    }

    private void onQuickButtonClicked(View view) {
        if(session!=null)
        {
            // getX and getY give the button's position within its parent, and that position is
            // what quickSelect receives.
            session.quickSelect(view.getX(), view.getY());
            int selectCount = MultiSelectManager.getSelectedCount();
            quickSelectButton.setText("点击选择以下消息（已选" + selectCount + "/50）");
            updateShareButtonState();
            trackSelectClick();
            // The toast needs a context from the session; when none is present, an empty selection
            // passes silently.
            if(selectCount == 0 && session.getContext()!=null)
            {
                com.rentenia.android.toast.ToastUtil.show(session.getContext(), "没有选中任何消息");
            }
        }
    }

    private void updateVisibility(boolean visible) {
        if (host == null || getView() == null)
            return;
        int visibleMask = visible ? View.VISIBLE : View.GONE;
        int originVisibility = getView().getVisibility();
        if (originVisibility != visibleMask) {
            getView().setVisibility(visibleMask);
        }
        // notify only when the shown/hidden state actually flips
        if (originVisibility == View.VISIBLE == !visible) {
            onVisibilityChanged(visible);
        }
        // Refresh work runs only on a GONE-to-visible change; INVISIBLE-to-visible triggers the
        // callback above but not this block.
        if (originVisibility == View.GONE && visible) {
            if (session != null && session.getAgentInfo() != null) {
                AgentInfo agentInfo = session.getAgentInfo();
                if (shareButton != null) {
                    boolean hideShareBtn = agentInfo.isHideShareChatRecords();
                    // The share button is only ever hidden here, never re-shown; because this runs
                    // from a posted callback, it can hide a button that onBind event 6 made
                    // visible a moment earlier.
                    if (hideShareBtn) shareButton.setVisibility(View.GONE);
                }
                if (quickSelectButton != null) {
                    int selectCount = MultiSelectManager.getSelectedCount();
                    quickSelectButton.setText("点击选择以下消息（已选" + selectCount + "/50）");
                }
                updateShareButtonState();
                trackSelectView();
            }
        }
    }

    /**
     * Expects shareButton to exist; enabled and alpha are set only when the state changes, giving
     * 0.6 alpha when nothing is selected and 1.0 otherwise.
     */
    public void updateShareButtonState() {
        if (MultiSelectManager.isSelectionEmpty()) {
            if (shareButton.isEnabled()) {
                shareButton.setEnabled(false);
                shareButton.setAlpha(0.6f);
            }
        } else {
            if (!shareButton.isEnabled()) {
                shareButton.setEnabled(true);
                shareButton.setAlpha(1.0f);
            }
        }
    }

    public final void trackButtonClick(String buttonName, int selectedMessageCount) {
        Map<String, Object> val_lab = new HashMap<>(1);
        // An absent agent is reported as an empty agent_id rather than skipping the event.
        val_lab.put("agent_id", session.getAgentInfo() == null ? "" : session.getAgentInfo().agentId);
        val_lab.put("button_name", buttonName);
        val_lab.put("message_count", selectedMessageCount);
        StatisticsUtils.clickEvent(this, "b_smartassistant_cagxti5f_mc", session.getCid(), StatisticsUtils.createValLab(val_lab));
    }

    /**
     * Returns silently on a null session, empty selection or missing agent, and shows a toast for
     * private or unapproved agents. The share call receives only the agent and conversation id, so
     * the list serves for the emptiness check and the tracked count.
     */
    public final void shareMessages(List<UIMessage> selected) {
        if(session == null) {
            return;
        }
        if (com.sankuai.xm.base.util.CollectionUtils.isEmpty(selected))
            return;
        AgentInfo agentInfo = session.getAgentInfo();
        if (agentInfo == null) return;
        if (agentInfo.isPrivateAgent()) {
            com.rentenia.android.toast.ToastUtil.show(getContext(), "私密智能体，无法分享~");
            return;
        }
        if (!agentInfo.isApproved()) {
            com.rentenia.android.toast.ToastUtil.show(getContext(), "仔仔审核中，请稍后再试");
            return;
        }
        // With a non-Activity context nothing is shared and nothing is tracked.
        if(getContext() instanceof Activity)
        {
            SharingActivity.shareChatRecord((Activity) getContext(), agentInfo, session.getCid());
            trackButtonClick("分享", selected.size());
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateVisibilityLater(boolean visibility) {
        if (getView() == null) return;
        // Posting to the view's queue applies the change after the current frame's work; before
        // onCreateView has produced a view, the call is dropped.
        getView().post(() -> updateVisibility(visibility));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void OnMsgSelected(MsgSelectedEvent msgSelectedEvent) {
        if (!selecting || msgSelectedEvent.getMessage() == null) return;
        if (!msgSelectedEvent.isSelected()) {
            MultiSelectManager.removeMessage(msgSelectedEvent.getMessage());
        } else {
            // The contains check keeps a message from being added twice when its selected event
            // repeats.
            if (!MultiSelectManager.containsMessage(msgSelectedEvent.getMessage())) {
                MultiSelectManager.addMessage(msgSelectedEvent.getMessage());
            }
        }
        updateShareButtonState();
        int selectCount = MultiSelectManager.getSelectedCount();
        quickSelectButton.setText("点击选择以下消息（已选" + selectCount + "/50）");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so selection events stop
        // reaching the widget once it is detached.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.xm_sdk_menu_multi_select_container_layout, parent, false);
        shareButton = view.findViewById(R.id.menu_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this::onShareClicked);
        }
        ImageView shareIcon = view.findViewById(R.id.iv_sharing_icon);
        boolean isBanBanAgent = false;
        if (session != null && session.getAgentInfo() != null) {
            isBanBanAgent = session.getAgentInfo().isBanBanAgent();
        }
        // The black icon and black text go with isBanBanAgent; every other agent, including a
        // missing one, gets the default icon and white text.
        shareIcon.setImageResource(isBanBanAgent ? R.drawable.icon_sharing_black : R.drawable.icon_sharing);
        TextView shareText = view.findViewById(R.id.tv_sharing_text);
        shareText.setTextColor(isBanBanAgent ? Color.BLACK: Color.WHITE);
        quickSelectButton = (TextView) view.findViewById(R.id.multi_select_quick_button);
        quickSelectButton.setOnClickListener(this::onQuickButtonClicked);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBind(ListWidgetPanel.PanelEvent<UIMessage> status) {
        super.onBind(status);
        // Types 6 and 8 both show the menu and differ only in the share button; type 7 hides it
        // and clears the shared selection. Types other than 4 to 8 are ignored.
        switch (status.getType()) {
            case 4 -> {
                selecting = true;
            }
            case 5 -> {
                selecting = false;
            }
            case 6 -> {
                updateVisibilityLater(true);
                if(shareButton != null)
                {
                    // Set immediately, before the posted updateVisibility runs, which may hide the
                    // button again for agents that hide share.
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
            case 7 -> {
                updateVisibilityLater(false);
                MultiSelectManager.clear();
            }
            case 8 -> {
                updateVisibilityLater(true);
                if(shareButton != null)
                {
                    shareButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void trackSelectClick()
    {
        StatisticsUtils.clickEvent(this, "b_smartassistant_cm7nohc4_mc", session.getCid());
    }

    public final void trackSelectView()
    {
        // Sent from updateVisibility each time the menu goes from GONE to visible with agent info
        // present.
        StatisticsUtils.viewEvent(this, "b_smartassistant_cm7nohc4_mv", session.getCid());
    }

}
