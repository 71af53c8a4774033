/*
 * Shows a panel tile built from a given name and drawable, inflating a layout that holds an icon,
 * a label and a red-dot guide view. initPluginView binds those views, and pluginOnResume then
 * refreshes the red dot from flags stored in ConfigStorageUtil and reports a show event. The
 * branch for both steps is chosen by comparing the tile's icon resource id, not by subclass, so
 * the icon passed to the constructor decides which key and which report apply. redDotGuideView
 * stays null until initPluginView has found it, so red-dot updates before that do nothing.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.im.voicecall.helper.VoiceCallReportHelper;
import com.sankuai.xm.imui.common.panel.plugin.helper.StatisticsHelper;
import com.sankuai.xm.imui.session.SessionContext;

@SuppressLint("ViewConstructor")
public class QuickPlugin extends Plugin {
    @DrawableRes
    private final int pluginIcon;
    private final String pluginName;
    private View redDotGuideView;

    public static final String KEY_CALL_RED_DOT_GUIDE = "call_red_dot_guide";
    public static final String KEY_CREATE_PLOT_CARD_RED_DOT_GUIDE = "create_plot_card_red_dot_guide";

    public QuickPlugin(Context context, String pluginName, @DrawableRes int pluginIcon) {
        super(context);
        this.pluginIcon = pluginIcon;
        this.pluginName = pluginName;
        setPluginClickClosable(false);
    }

    @Override
    public View onCreateInitView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xm_sdk_send_panel_quick_plugin_layout, container, false);
    }

    @Override
    public void onOpen() {
    }

    /**
     * Only the create-plot-card and call icons have a red dot; each reads its own stored flag,
     * hiding the dot once the flag is true and showing it otherwise, including when the flag was
     * never written. Any other icon leaves the dot as the layout defines it.
     */
    private void updateRedDotShow(SessionContext sessionContext) {
        if (R.drawable.icon_create_plot_card == getPluginIcon()) {
            if (redDotGuideView != null) {
                if (isClickCreatePlotCardPlugin()) {
                    redDotGuideView.setVisibility(View.GONE);
                } else {
                    redDotGuideView.setVisibility(View.VISIBLE);
                }
            }
        } else if (R.drawable.icon_call == getPluginIcon()) {
            if (redDotGuideView != null) {
                if (isClickCallPlugin()) {
                    redDotGuideView.setVisibility(View.GONE);
                } else {
                    redDotGuideView.setVisibility(View.VISIBLE);
                }
            }
            // MV 语音通话入口
            if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                // The cast requires this tile's context to be an Activity; the report is sent each
                // time the red dot is refreshed for the call icon and agent info is present.
                VoiceCallReportHelper.reportVoiceCallImageMV((Activity)getContext(), sessionContext.getAgentInfo().agentId);
            }
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void initPluginView(View parent) {
        if (parent == null) {
            // should not be here
            return;
        }
        pluginIconView = parent.findViewById(R.id.plugin_icon);
        redDotGuideView = parent.findViewById(R.id.red_dot_guide);
        // Zero is not a valid resource id, so a tile built with icon 0 keeps whatever image the
        // layout sets.
        if (pluginIconView != null && getPluginIcon() > 0) {
            pluginIconView.setImageResource(getPluginIcon());
        }
        TextView pluginNameView = parent.findViewById(R.id.plugin_name);
        if (pluginNameView != null) {
            pluginNameView.setText(getPluginName());
            if (isShowPluginName()) {
                pluginNameView.setVisibility(View.VISIBLE);
            } else {
                pluginNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The call icon's show report is sent inside updateRedDotShow, while reset and
     * create-plot-card reports are sent here; a null sessionContext skips the reports but still
     * refreshes the red dot.
     */
    public void pluginOnResume(SessionContext sessionContext) {
        updateRedDotShow(sessionContext);
        if (sessionContext != null && R.drawable.icon_reset == getPluginIcon()) {
            StatisticsHelper.reportResetPluginShow(this, sessionContext);
        } else if (sessionContext != null && R.drawable.icon_create_plot_card == getPluginIcon()) {
            StatisticsHelper.reportCreatePlotCardPluginShow(this, sessionContext);
        }
    }

    /**
     * 返回是否已点击过打电话红点
     */
    public static boolean isClickCallPlugin() {
        // The default false means the dot shows until something stores true under this key; this
        // class only reads it.
        return ConfigStorageUtil.getInstance().getBoolean(KEY_CALL_RED_DOT_GUIDE, false);
    }

    /**
     * 返回是否已点击过制卡红点
     */
    public static boolean isClickCreatePlotCardPlugin() {
        return ConfigStorageUtil.getInstance().getBoolean(KEY_CREATE_PLOT_CARD_RED_DOT_GUIDE, false);
    }

    @Override
    public int getPluginIcon() {
        return pluginIcon;
    }

    @Override
    @NonNull
    public CharSequence getPluginName() {
        return pluginName;
    }
}
