/*
 * Builds and drives the chat input bar: it inflates the panel layout, finds the text input, voice,
 * add, send, afflatus and voice-call plugins, and reacts to their events. Plugins report through
 * onPluginEvent and onPluginFunctionEvent. These switch between the text row and the voice view,
 * and between the send button and the voice switch, based on the typed text and on whether
 * topContainer holds children. One PopupWindow field serves both the afflatus and image guide
 * tips, so showing either first dismisses the other. createView must run before the other methods,
 * since it fills the view fields they use.
 */
package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.common.ui.utils.UIUtils;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.InputTypeManager;
import com.sankuai.xm.imui.common.panel.plugin.AddPlugin;
import com.sankuai.xm.imui.common.panel.plugin.AfflatusPlugin;
import com.sankuai.xm.imui.common.panel.plugin.InputPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.SendPlugin;
import com.sankuai.xm.imui.common.panel.plugin.VoiceCallPlugin;
import com.sankuai.xm.imui.manager.SendPanelHornConfig;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the input plugin's enter listener, so Enter can stand in for a tap on the send
 * button.
 */
public class DefaultSendPanelAdapter implements ISendPanelAdapter, InputPlugin.OnEnterInputListener {
    /**
     * Storage key for a flag set once the afflatus tip has been shown, which stops
     * showAfflatusGuideTips from showing it again.
     */
    private static final String SHOWN_AFFLATUS_GUIDE = "key_shown_afflatus_guide";
    private View inputLayout;
    private Context context;
    private ViewGroup topContainer;

    private TextView tvBan;
    private TextView tvNotSupported;
    private View flForbidden;
    private View flSendPanel;

    private InputPlugin inputPlugin;
    private Plugin voicePlugin;
    private AddPlugin addPlugin;
    private com.sankuai.xm.imui.common.panel.plugin.SendPlugin sendPlugin;
    private AfflatusPlugin afflatusPlugin;
    private VoiceCallPlugin voiceCallPlugin;
    /**
     * Copied from SendPanelHornConfig in createView; gates the afflatus tip and the
     * refresh_afflatus handling.
     */
    private boolean isShowAfflatus = false;
    private View voiceContainer;
    /**
     * At most one tip at a time; null when none is showing.
     */
    private PopupWindow popupWindow;
    private View afflatusPlaceholder;
    private SessionContext sessionContext;

    @Override
    public View createView(final Context context, final SessionContext sessionContext, final ViewGroup parent) {
        this.context = context;
        this.sessionContext = sessionContext;
        // With a non-null parent the layout is attached to it, and the returned view is the parent
        // itself, so the background and lookups below act on that root.
        View panelRoot = View.inflate(context, R.layout.xm_sdk_send_panel_bar_default_layout, parent);
        panelRoot.setBackgroundColor(context.getResources().getColor(com.horcrux.svg.R.color.transparent));
        voiceCallPlugin = panelRoot.findViewById(R.id.voice_call_plugin);
        inputPlugin = panelRoot.findViewById(R.id.input_plugin);
        inputPlugin.setOnEnterInputListener(this);
        inputLayout = panelRoot.findViewById(R.id.input_layout);
        flForbidden = panelRoot.findViewById(R.id.fl_forbidden);
        flSendPanel = panelRoot.findViewById(R.id.fl_send_panel);
        tvBan = panelRoot.findViewById(R.id.tv_ban);
        tvNotSupported = panelRoot.findViewById(R.id.tv_not_supported);
        voicePlugin = panelRoot.findViewById(R.id.voice_plugin);
        addPlugin = panelRoot.findViewById(R.id.add_plugin);
        sendPlugin = panelRoot.findViewById(R.id.send_plugin);
        afflatusPlugin = panelRoot.findViewById(R.id.afflatus_plugin);
        voiceContainer = panelRoot.findViewById(R.id.iv_voice);
        afflatusPlaceholder = panelRoot.findViewById(R.id.afflatus_placeholder);

        // Switching to voice also closes the add and afflatus panels before the click is logged.
        voiceContainer.setOnClickListener(v -> {
            voicePlugin.open();
            addPlugin.close();
            afflatusPlugin.close();
            reportSwitchToVoiceOnClick();
        });

        // Runs before the afflatus check so the voice-call margins are set first.
        handleVoiceCallPlugin();
        int marginStart;
        // The assignment stores the config flag. The input plugin's start margin is 12dp without
        // the afflatus button and 45dp with it, leaving room for the button.
        if (!(isShowAfflatus = SendPanelHornConfig.isAfflatusEnabled())) {
            afflatusPlugin.setVisibility(View.GONE);
            afflatusPlaceholder.setVisibility(View.GONE);
            marginStart = ViewUtils.dp2px(context, 12);
        } else {
            afflatusPlugin.setVisibility(View.VISIBLE);
            afflatusPlaceholder.setVisibility(View.VISIBLE);
            marginStart = ViewUtils.dp2px(context, 45);
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) inputPlugin.getLayoutParams();
        marginLayoutParams.setMarginStart(marginStart);
        inputPlugin.setLayoutParams(marginLayoutParams);

        return panelRoot;
    }

    /**
     * Shows the voice-call button only when the session's agent has isUseRtc, and shifts the other
     * views right to make room: the placeholder goes from 16dp to 56dp, and the input row and
     * voice view go from 12dp to 52dp. setPluginOpen calls this again to restore the button after
     * silencing hid it.
     */
    private void handleVoiceCallPlugin() {
        int placeHolderDp = UIUtils.dip2px(context, 16);
        int layoutDp = UIUtils.dip2px(context, 12);
        if (sessionContext != null && sessionContext.getAgentInfo() != null && sessionContext.getAgentInfo().isUseRtc) {
            voiceCallPlugin.setVisibility(View.VISIBLE);
            placeHolderDp = UIUtils.dip2px(context, 56);
            layoutDp = UIUtils.dip2px(context, 52);
        } else {
            voiceCallPlugin.setVisibility(View.GONE);
        }
        ViewGroup.MarginLayoutParams placeholderLayout = (ViewGroup.MarginLayoutParams) afflatusPlaceholder.getLayoutParams();
        placeholderLayout.setMarginStart(placeHolderDp);
        afflatusPlaceholder.setLayoutParams(placeholderLayout);

        ViewGroup.MarginLayoutParams inputLayout = (ViewGroup.MarginLayoutParams) this.inputLayout.getLayoutParams();
        inputLayout.setMarginStart(layoutDp);
        this.inputLayout.setLayoutParams(inputLayout);

        ViewGroup.MarginLayoutParams voiceLayout = (ViewGroup.MarginLayoutParams) voicePlugin.getLayoutParams();
        voiceLayout.setMarginStart(layoutDp);
        voicePlugin.setLayoutParams(voiceLayout);
    }

    /**
     * Skipped without a session; agent_id falls back to an empty string when agent info is
     * missing, and button_name is always "1".
     */
    private void reportSwitchToVoiceOnClick() {
        if (sessionContext == null) {
            return;
        }
        AgentInfo agentInfo = sessionContext.getAgentInfo();
        Map<String, Object> valLab = new HashMap<>(2);
        valLab.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
        valLab.put("button_name", "1");
        StatisticsUtils.clickEvent(voiceContainer, "b_smartassistant_fnamvos4_mc", sessionContext.getPageCid(), StatisticsUtils.createValLab(valLab));
    }

    @Override
    public void destroy() {
        // dismissPopWindow cancels the pending auto-hide too; removing it again here covers a post
        // that lands after that call.
        dismissPopWindow();
        UIHandlerUtils.getMainHandler().removeCallbacks(removePopupWindow);
    }

    @Override
    public boolean onEnterInput() {
        if (sendPlugin != null && sendPlugin.getVisibility() == View.VISIBLE) {
            sendPlugin.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onLifecyclePause() {
        if (voicePlugin != null) {
            voicePlugin.onLifecyclePause();
        }
    }

    @Override
    public void onLifecycleResume() {
        if (voicePlugin != null) {
            voicePlugin.onLifecycleResume();
        }
    }

    @Override
    public boolean onPluginEvent(Plugin plugin, int event, String param) {
        if (EnvUtils.isDebug()) {
            // Integer division by 0x10000, so 65536 logs as 1, 524288 as 8 and event 1 as 0.
            Log.e("WowDebug", "onPluginEvent:" + plugin + "  event：" + event / 0x10000 + "param：" + param);
        }
        if (event == 983040) {
            return onPluginFunctionEvent(plugin, param, "");
        }

        // From any plugin, this event hides a tip and opens the afflatus panel.
        if (event == 524288) {
            dismissPopWindow();
            afflatusPlugin.open();
            return false;
        }

        // Opening the input returns early, so the source-specific branches below never see these
        // events.
        if (isOpenInputPlugin(plugin, event)) {
            dismissPopWindow();
            inputPlugin.open();
            return false;
        }
        // Event 65536 hides any tip whatever its source, before the checks on which plugin sent
        // it.
        if (event == 65536) {
            dismissPopWindow();
        }
        if (voicePlugin == plugin) {

            // Voice opened: the voice view replaces the text row.
            if (event == 65536) {
                voicePlugin.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
            }
            return false;
        }

        if (inputPlugin == plugin) {
            // Input opened: the text row replaces the voice view.
            if (event == 65536) {
                voicePlugin.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
            }
            // No send-button decision is made while the input is hidden or there is no send
            // plugin.
            if (sendPlugin == null || inputPlugin.getVisibility() != View.VISIBLE) {
                return false;
            }
            // While topContainer holds children, the send button stays visible and the voice
            // switch stays hidden, whatever the event.
            if (topContainer != null && topContainer.getChildCount() > 0) {
                sendPlugin.setVisibility(View.VISIBLE);
                voiceContainer.setVisibility(View.GONE);
                return false;
            }

            // Event 1 hides send and shows the voice switch. Event 2, or 65536 with non-empty
            // text, does the reverse; for example, reopening the input with "hi" typed shows send.
            // Other events leave both unchanged.
            if (event == 1) {
                sendPlugin.close();
                sendPlugin.setVisibility(View.GONE);
                voiceContainer.setVisibility(View.VISIBLE);
            } else if (event == 2 ||
                    (event == 65536 && !TextUtils.isEmpty(inputPlugin.getEditText().getText()))) {
                sendPlugin.setVisibility(View.VISIBLE);
                voiceContainer.setVisibility(View.GONE);
            }

        }
        return false;
    }

    @Override
    public boolean onPluginFunctionEvent(Plugin plugin, String funcName, String params) {
        if ("after_text_changed".equals(funcName)) {
            dismissPopWindow();
        } else if ("refresh_afflatus".equals(funcName)) {
            if (isShowAfflatus) {
                afflatusPlugin.refreshAfflatusOptionView();
            }
        } else if ("try_show_image_guide".equals(funcName)) {
            showImageGuidePopupWindow();
        } else if ("ban_type_message_recall".equals(funcName)) {
            // The recall-ban text is applied only while the input is open.
            if (inputPlugin != null && inputPlugin.isOpen()) {
                inputPlugin.setBanTypeReCallMessage(params);
            }
        } else if ("refresh_send_plugin".equals(funcName)) {
            // Uses the same topContainer rule as onPluginEvent, but with an explicit fallback that
            // restores the voice switch when the container is empty.
            if (topContainer != null && topContainer.getChildCount() > 0) {
                sendPlugin.setVisibility(View.VISIBLE);
                voiceContainer.setVisibility(View.GONE);
            } else {
                sendPlugin.setVisibility(View.GONE);
                voiceContainer.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Swaps the send panel for the forbidden area and shows tips there with tvBan hidden. Turning
     * this off restores the send panel but does not touch tvBan.
     */
    public void setNotSupportSession(boolean notSupportSession, String tips) {
        if (notSupportSession) {
            tvBan.setVisibility(View.GONE);
            flForbidden.setVisibility(View.VISIBLE);
            flSendPanel.setVisibility(View.GONE);
            tvNotSupported.setText(tips);
            tvNotSupported.setVisibility(View.VISIBLE);
        } else {
            flForbidden.setVisibility(View.GONE);
            flSendPanel.setVisibility(View.VISIBLE);
            tvNotSupported.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the bar from the silenced flag and the saved input type. Silenced shows the
     * forbidden area and hides the input row and the voice, add and voice-call buttons. Otherwise
     * the bar shows voice or text as InputTypeManager says. Both paths close the add and afflatus
     * panels.
     */
    public void setPluginOpen() {
        if (UserViolationManager.getInstance().isSilenced()) {
            flForbidden.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            voicePlugin.setVisibility(View.GONE);
            tvNotSupported.setVisibility(View.GONE);
            if (voicePlugin.isOpen()) {
                voicePlugin.close();
            }
            addPlugin.setVisibility(View.GONE);
            voiceCallPlugin.setVisibility(View.GONE);
        } else {
            flForbidden.setVisibility(View.GONE);
            if (InputTypeManager.getInstance().isVoiceInput()) {
                inputLayout.setVisibility(View.GONE);
                voicePlugin.open();
                voicePlugin.setVisibility(View.VISIBLE);
            } else {
                inputLayout.setVisibility(View.VISIBLE);
                voicePlugin.setVisibility(View.GONE);
                voicePlugin.close();
            }
            addPlugin.setVisibility(View.VISIBLE);
            // Decides voice-call visibility again, since the silenced path hides it
            // unconditionally.
            handleVoiceCallPlugin();
        }
        if (addPlugin.isOpen()) {
            addPlugin.close();
        }
        if (afflatusPlugin.isOpen()) {
            afflatusPlugin.close();
        }
    }

    @Override
    public void setTopContainer(final ViewGroup topContainer) {
        this.topContainer = topContainer;
        if (addPlugin != null) {
            addPlugin.setTopContainer(topContainer);
            sendPlugin.setTopContainer(topContainer);
        }
    }

    /**
     * True for event 458752 from any plugin, or for 65536 when the reporting plugin says its open
     * state should resume input.
     */
    private boolean isOpenInputPlugin(Plugin curPlugin, int event) {
        return event == 458752 || (event == 65536 && curPlugin.openStatusResumeInput());
    }

    /**
     * show afflatus tip popup window
     */
    @Override
    public void showAfflatusGuideTips() {
        // Shown only when afflatus is enabled and the stored flag is unset, via
        // UIHandlerUtils.runOnUiThread.
        if (isShowAfflatus && !CIPStorageUtil.getInstance().getBoolean(SHOWN_AFFLATUS_GUIDE, false)) {
            UIHandlerUtils.runOnUiThread(() -> showAfflatusPopupWindow(afflatusPlaceholder));
        }
    }

    private void dismissPopWindow() {
        // Cancels the pending auto-hide first. The UI task rechecks popupWindow because another
        // dismissal may already have cleared it, and an invalid activity context leaves the popup
        // in place.
        UIHandlerUtils.getMainHandler().removeCallbacks(removePopupWindow);
        if (popupWindow != null) {
            UIHandlerUtils.runOnUiThread(() -> {
                if (popupWindow != null && CommonUtil.isValidActivityContext(context)) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
        }
    }

    private void showAfflatusPopupWindow(final View parent) {
        // Skipped while the afflatus panel is open. The 180x38dp tip is anchored under the
        // placeholder, shifted 3dp left and 75dp up.
        if (afflatusPlugin != null && CommonUtil.isValidActivityContext(context)) {
            if (afflatusPlugin.isOpen()) {
                return;
            }
            dismissPopWindow();
            final ImageView tipsView = new ImageView(context);
            tipsView.setBackgroundResource(R.drawable.afflatus_guide_tips_pop);
            FrameLayout.LayoutParams mPopupLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipsView.setLayoutParams(mPopupLayoutParams);
            try {
                popupWindow = new PopupWindow(tipsView, ViewUtils.dp2px(context, 180), ViewUtils.dp2px(context, 38));
                popupWindow.showAsDropDown(parent, -ViewUtils.dp2px(context, 3), -ViewUtils.dp2px(context, 75));
                // Written only after showAsDropDown returns, so a logged exception leaves the flag
                // unset and allows a later attempt.
                CIPStorageUtil.getInstance().setBoolean(SHOWN_AFFLATUS_GUIDE, true);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("DefaultSendPanelAdapter", "showAfflatusPopupWindow Exception e:" + e);
            }
        }
    }

    /**
     * Kept as a single field so removeCallbacks cancels exactly the posted auto-hide.
     */
    private final Runnable removePopupWindow = () -> dismissPopWindow();

    private void showImageGuidePopupWindow() {
        // Needs a valid activity context, a closed add panel and the album option enabled.
        if (addPlugin != null && CommonUtil.isValidActivityContext(context) && !addPlugin.isOpen()) {
            // 该开关未开启时不展示
            if (!addPlugin.isShowImagePhotoAlbum()) {
                return;
            }
            dismissPopWindow();
            final ImageView tipsView = new ImageView(context);
            tipsView.setBackgroundResource(R.drawable.image_guide_tips_pop);
            FrameLayout.LayoutParams mPopupLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipsView.setLayoutParams(mPopupLayoutParams);
            try {
                // The 179x38dp tip sits under the add button, shifted 149dp left. It is hidden
                // after 3000 ms, and nothing is stored, so it can appear on every request.
                popupWindow = new PopupWindow(tipsView, ViewUtils.dp2px(context, 179), ViewUtils.dp2px(context, 38));
                popupWindow.showAsDropDown(addPlugin, -ViewUtils.dp2px(context, 149), 0);
                UIHandlerUtils.getMainHandler().postDelayed(removePopupWindow, 3000);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("DefaultSendPanelAdapter", "showAfflatusPopupWindow Exception e:" + e);
            }
        }
    }
}
