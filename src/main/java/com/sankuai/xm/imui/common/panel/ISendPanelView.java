package com.sankuai.xm.imui.common.panel;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;

/**
 * This is the contract a host uses to drive a send panel. Implementations may pack the
 * startActivityForResult request code into the low byte, so the stated range of 0 to 127 must be
 * respected.
 */
public interface ISendPanelView {

    void setEmotionProcessor(IEmotionProcessor processor);

    IEmotionProcessor getEmotionProcessor();

    void dispatchFunctionEvent(String event, String extra);

    void setSendPanelEventListener(EventListener listener);

    <T> T getSendPanelPlugin(Class<T> cls);

    ViewGroup getOptionViewContainer();

    void installPlugin(Plugin plugin);

    void onLifecycleDestroy();

    void onLifecyclePause();

    void onLifecycleResume();

    void resetPlugins();

    boolean isExtraVisible();

    /**
     * 关闭当前Extra布局
     */
    void closeExtra();

    /**
     * 通过当前Panel发送startActivityForResult指令
     *
     * @param plugin      当前选择的Plugin, 为了结果返回被选择的Plugin
     * @param intent      调用启动Activity的Intent
     * @param requestCode 请求码, 范围 [0, 127]
     */
    void startActivityForResult(Plugin plugin, @NonNull Intent intent, @IntRange(from = 0, to = 127) int requestCode);

    /**
     * The event passed to onSendPanelEvent is one of the constants below, and extra may be null.
     */
    interface EventListener {
        // Need the SendPanel to switch to closed state
        int EVENT_NEED_SWITCH_CLOSE_VIEW = 0;

        // Need the SendPanel to switch to opened state
        int EVENT_NEED_SWITCH_OPTION_VIEW = 1;

        // Plugin opened
        int EVENT_OPEN_OPTION_VIEW = 2;

        // Need the SendPanel to close current plugin
        int EVENT_CLOSE_OPTION_VIEW = -2;

        // Need audio focus
        int EVENT_REQUEST_AUDIO_FOCUS = 3;

        void onSendPanelEvent(int event, String extra);
    }
}
