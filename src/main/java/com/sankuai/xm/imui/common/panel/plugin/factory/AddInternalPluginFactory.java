/*
 * Builds the two quick plugins for the chat input panel, one that creates a plot card and one that
 * resets the conversation, each with a click handler that first sends a logged-out user to login.
 * The reset path runs in a fixed order: the plugin opens a confirmation dialog, and confirming
 * calls resetSessionLocal. That method deletes the local IM session and then, whatever the
 * outcome, calls resetSessionServer, which resets the conversation remotely and finally runs the
 * listener on the main thread. The shared SessionContext carries the agent, session id, loading
 * state and fragment manager used along the way, and clicks and dialog steps are reported through
 * StatisticsHelper.
 */
package com.sankuai.xm.imui.common.panel.plugin.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.api.Function0;
import com.meituan.like.android.common.api.ServiceCallback;
import com.meituan.like.android.common.dialog.ManualDialogFragment;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.chat.ChatListService;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.QuickPlugin;
import com.sankuai.xm.imui.common.panel.plugin.helper.StatisticsHelper;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.event.SessionUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 附加内部插件的工厂
 */

public class AddInternalPluginFactory {
    private static final String TAG = "AddInternalPluginFactory";

    /**
     * Refuses to start while a reply is streaming or still pending, logging and showing a toast
     * instead; with no agent or session id it returns silently before any loading state is set.
     */
    private void resetSessionLocal(Context context, SessionContext sessionContext, Function0 listener) {
        if (sessionContext.getAgentInfo() == null || sessionContext.getSessionId() == null) {
            return;
        }
        if (sessionContext.isReplying()) {
            LogUtil.reportLoganWithTag(TAG, "resetSessionLocal 回复消息中，不能重置哦");
            KLToast.showToast(context, "回复消息中，不能重置哦", Toast.LENGTH_SHORT);
            return;
        }
        if (sessionContext.hasPendingReply()) {
            LogUtil.reportLoganWithTag(TAG, "resetSessionLocal 仔仔回复完后可使用该功能");
            KLToast.showToast(MainApplication.getAppContext(), "仔仔回复完后可使用该功能", Toast.LENGTH_SHORT);
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "deleteSessionSync");
        // This loading message is cleared only by resetSessionServer's callbacks, so every path
        // after this point must reach that method.
        sessionContext.setLoadingMessage("正在重置");
        SessionId sessionId = sessionContext.getSessionId();
        IMClient.getInstance().deleteSession(sessionId, true, new IMCallback<Void>() {
            // On success a SessionUpdateEvent for the agent is posted before the remote reset
            // starts, so subscribers can refresh at once.
            @Override
            public void onSuccess(Void aVoid) {
                //直接发event
                EventBus.getDefault().post(new SessionUpdateEvent(sessionContext.getAgentInfo().agentId, true, true));
                //远端重置
                resetSessionServer(context, sessionContext, listener);
            }

            // A failed local delete does not stop the reset: the remote reset still runs, but no
            // SessionUpdateEvent is posted.
            @Override
            public void onFailure(int code, String msg) {
                //远端重置
                resetSessionServer(context, sessionContext, listener);
                LogUtil.reportLoganWithTag(TAG, "IMLog：数据库重置会话失败，" + sessionId + " " + code + " " + msg);
            }
        });
    }

    /**
     * Resets the conversation for the agent's pubId and the current IM uid as a string; both
     * outcomes post to the main handler so the listener, dismissLoading and the toast run on the
     * main thread.
     */
    private void resetSessionServer(Context context, SessionContext sessionContext, Function0 listener) {
        String pubId = sessionContext.getAgentInfo().pubId;
        String mtUid = String.valueOf(IMClient.getInstance().getUid());
        ChatListService.getInstance().resetConversation(pubId, mtUid, new ServiceCallback() {
            @Override
            public void success() {
                UIHandlerUtils.getMainHandler().post(() -> {
                    // The listener runs only after a successful remote reset, never on failure.
                    if (listener != null) {
                        listener.call();
                    }
                    sessionContext.dismissLoading();
                    KLToast.showToast(context, "重置成功", Toast.LENGTH_SHORT);
                });
            }

            @Override
            public void fail() {
                LogUtil.reportLoganWithTag(TAG, "IMLog：网络重置会话失败");
                UIHandlerUtils.getMainHandler().post(() -> {
                    sessionContext.dismissLoading();
                    KLToast.showToast(context, "会话重置失败啦，再试试吧~", Toast.LENGTH_SHORT);
                });
            }
        });
    }

    /**
     * o is the statistics target, the plugin itself when called from createResetPlugin; with no
     * session or fragment manager the dialog is not shown and nothing is reported.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showResetBottomDialog(Context context, SessionContext sessionContext, Function0 listener, Object o) {
        if (sessionContext == null || sessionContext.getFragmentManager() == null) {
            return;
        }
        StatisticsHelper.reportResetPluginConfirmDialogShow(o, sessionContext);
        ManualDialogFragment dialog = ManualDialogFragment.Builder.getInstance()
                .setContentText("重置后，人物将忘记所有与您的历史对话")
                .setCancelButtonText("取消")
                .setConfirmButtonText("确认")
                .setCancelButtonClickListener(v -> StatisticsHelper.reportResetPluginConfirmDialogClick(o, sessionContext, "取消"))
                .setConfirmButtonClickListener(v -> {
                    // The reset starts before the confirm click is reported; resetSessionLocal
                    // itself backs out when a reply is in progress.
                    resetSessionLocal(context, sessionContext, listener);
                    StatisticsHelper.reportResetPluginConfirmDialogClick(o, sessionContext, "确认");
                })
                .build();
        dialog.show(sessionContext.getFragmentManager(), "resetConfigDialog");
    }

    /**
     * Login starts only from a FragmentActivity context; with any other context the click does
     * nothing.
     */
    private void toLogin(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        UserSessionHelper.startLogin(context, "c_smartassistant_w5ho3tjk");
    }

    // 创建剧情卡
    public Plugin createPlotCardPlugin(Context context, SessionContext sessionContext, Function0 listener) {
        QuickPlugin plugin = new QuickPlugin(context, "创建剧情卡", R.drawable.icon_create_plot_card);
        // A logged-out click goes to login and returns before the statistics call, so only
        // logged-in clicks are reported; missing session data is logged but the click is still
        // reported.
        plugin.setOnClickListener(v -> {
            if (!UserSessionHelper.isLoggedIn()) {
                toLogin(context);
                return;
            }
            if (sessionContext == null || sessionContext.getAgentInfo() == null) {
                LogUtil.reportLoganWithTag(TAG, "创建剧情卡数据异常");
            } else {
                if (listener != null) {
                    listener.call();
                }
                sessionContext.setInputEnabled(true, true);
                sessionContext.setVisibility(View.GONE);
                // The red-dot guide flag is written only while QuickPlugin reports that this
                // plugin has not been clicked yet.
                if (!QuickPlugin.isClickCreatePlotCardPlugin()) {
                    ConfigStorageUtil.getInstance().setBoolean("create_plot_card_red_dot_guide", true);
                }
            }
            StatisticsHelper.reportCreatePlotCardPluginClick(plugin, sessionContext);
        });
        return plugin;
    }

    // 重置
    public Plugin createResetPlugin(Context context, SessionContext sessionContext, Function0 listener) {
        QuickPlugin plugin = new QuickPlugin(context, "重置", R.drawable.icon_reset);
        // Same login gate as the plot card plugin; the reset itself happens only after the user
        // confirms in the dialog.
        plugin.setOnClickListener(v -> {
            if (!UserSessionHelper.isLoggedIn()) {
                toLogin(context);
                return;
            }
            if (sessionContext == null || sessionContext.getAgentInfo() == null) {
                LogUtil.reportLoganWithTag(TAG, "重置数据异常");
            } else {
                showResetBottomDialog(context, sessionContext, listener, plugin);
            }
            StatisticsHelper.reportResetPluginClick(plugin, sessionContext);
        });
        return plugin;
    }
}
