/*
 * Drives a RecyclerView of chat sessions, binding each UISession to a ChatItemView and keeping a
 * list that it shares with ChatListViewModel. Row callbacks send a tap to one of three places: the
 * single chat page, a swipeable pager over eligible agents, or an H5 system-message page for
 * notification and interactive-message agents. Another callback starts deletion. That path shows a
 * bottom sheet, sends the server delete through ChatListService, marks the session read, then
 * deletes the IM session, and removes the row through the view model only after the IM delete
 * succeeds. Pin changes from a row update the view model and redraw the whole list.
 */
package com.meituan.like.android.home.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.knb.LikeKNBWebViewActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.network.modules.sessionlist.ConversationInfo;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.home.chat.interfaces.SessionEventListener;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.im.chatviewpager.SwipeChatPageActivity;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.session.entity.UISession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表Adapter
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.VisibilityViewHolder> {
    private static final String TAG = "ChatListAdapter";
    /**
     * Statistics ids passed to StatisticsUtils: the MV ids go to viewEvent and the MC ids to
     * clickEvent, all under MM_CID.
     */
    private static final String SYSTEM_NOTIFICATION_MV = "b_smartassistant_ecglsj64_mv";
    private static final String SYSTEM_NOTIFICATION_MC = "b_smartassistant_ecglsj64_mc";
    private static final String INTERACTIVE_MESSAGE_MV = "b_smartassistant_cnudlnjg_mv";
    private static final String INTERACTIVE_MESSAGE_MC = "b_smartassistant_cnudlnjg_mc";
    private static final String MM_CID = "c_smartassistant_bbn641fx";

    /**
     * View-type codes checked in onCreateViewHolder and onBindViewHolder; getItemViewType returns
     * TYPE_NORMAL for every position.
     */
    private static final int TYPE_NORMAL_CARD = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * The same list instance the caller passed in. getItemCount reads it right after
     * sessionStore.removeSession, so the removal notify logic relies on the view model removing
     * from this list.
     */
    public final List<UISession> sessions;
    public final ChatListViewModel sessionStore;
    /**
     * Cast to Activity whenever a page is launched, so it has to be an Activity context.
     */
    public Context context;
    public SessionRemovedListener removalListener;

    /**
     * Once-per-adapter guards for reportViewEvent. Nothing resets them, so rebinding rows never
     * reports a second view.
     */
    public boolean systemNotificationViewed = false;
    public boolean interactiveMessageViewed = false;

    public ChatListAdapter(Context context, ChatListViewModel sessionStore, @NonNull List<UISession> sessions) {
        this.context = context;
        this.sessions = sessions;
        this.sessionStore = sessionStore;
    }

    @NonNull
    @Override
    public VisibilityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the footer has no layout params until RecyclerView assigns
        // them.
        if (TYPE_EMPTY == viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.empty_footer_layout, null);
            return new VisibilityViewHolder(v);
        }

        // Each normal row gets its own callback that closes over this adapter and its
        // sessionStore.
        ChatItemView itemView = new ChatItemView(context);
        itemView.setItemCallback(new SessionEventListener() {
            @Override
            public void onSessionClosed(UISession session) {
                if (AgentUtils.isInteractiveNovelAgent(session.getAgentInfo())) {
                    openChatPage(session);
                } else if (session.getAgentInfo() != null && (session.getAgentInfo().isSystemNotification() || session.getAgentInfo().isInteractiveMessage())) {
                    openSystemMessagePage(session);
                    reportClickEvent(session);
                    session.setSessionRead();
                } else if (AppConfigManager.isSwipeChatPageEnable()) {
                    openSwipeChatPage(session);
                } else {
                    openChatPage(session);
                }
            }

            @Override
            public void onSessionOpened(UISession session) {
                // This callback starts the delete confirmation rather than opening a page.
                requestDeleteSession(session);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onConversationChanged(ConversationInfo conversationInfo) {
                // Posted to the UI thread because the adapter notification must run there. The
                // null checks run inside the posted task.
                UIHandlerUtils.runOnUiThread(() -> {
                    if (conversationInfo == null || sessionStore == null) {
                        return;
                    }

                    // A one-entry map, e.g. {pubId -> "top"}, makes applyPinnedTypes touch only
                    // this conversation; the whole list is then redrawn.
                    Map<String, String> pinnedTypes = new HashMap<>();
                    pinnedTypes.put(conversationInfo.pubId, conversationInfo.pinnedType);
                    sessionStore.applyPinnedTypes(pinnedTypes);
                    ChatListAdapter.this.notifyDataSetChanged(); // 刷新数据
                });
            }
        });
        return new VisibilityViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count is exactly the session count; no header or footer row is added.
        return CollectionUtils.sizeOf(sessions);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull VisibilityViewHolder holder, int position) {
        // Only TYPE_NORMAL reaches the session binding. The card type only reapplies visibility
        // from the view's current GONE state, and the empty type binds nothing.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_NORMAL_CARD) {
            holder.setItemVisible(holder.itemView.getVisibility() != View.GONE);
            return;
        } else if (getItemViewType(position) == TYPE_EMPTY) {
            return;
        }
        // 会话条目
        UISession session = sessions.get(position);
        View view = holder.itemView;
        if (view instanceof ChatItemView) {
            ChatItemView itemView = (ChatItemView) view;
            // The view statistic is sent on every bind, and reportViewEvent's flags limit it to
            // once per kind.
            itemView.bindSession(session);
            if (session.getAgentInfo() != null && (session.getAgentInfo().isSystemNotification() || session.getAgentInfo().isInteractiveMessage())) {
                reportViewEvent(session);
            }
        }
    }

    /**
     * Full rebind, used when the caller changed the list in ways that no single-item notify
     * describes.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Posting builds the dialog on the main thread and defers it until the current touch handling
     * has finished.
     */
    public void requestDeleteSession(UISession session) {
        // 执行在主线程
        UIHandlerUtils.getMainHandler().post(() -> showDeleteDialogOnMain(session));
    }

    private void showDeleteDialogOnMain(UISession session) {
        showDeleteDialog(session);
    }

    public void setRemovalListener(SessionRemovedListener removedListener) {
        this.removalListener = removedListener;
    }

    /**
     * The last argument is 1 when the session has unread messages and 0 otherwise. Any exception,
     * including a failed Activity cast, is logged rather than thrown.
     */
    public final void openChatPage(UISession session) {
        try {
            ChatPageActivity.launchDefault((Activity) context, session.getAgentInfo(), "ChatList", null, false, null,
                    session.hasUnReadMessage() ? 1 : 0);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "打开聊天页异常: " + e);
        }
    }

    /**
     * Builds the pager list from every session that has agent info, skipping agent types "66",
     * "998", "999" and offline agents, then looks up the tapped agent by agentId. Example:
     * sessions A (online), B (type "998") and C (online) give [A, C], and tapping C yields
     * position 1. An empty list or a filtered-out tapped agent falls back to the plain chat page.
     */
    public final void openSwipeChatPage(UISession session) {
        List<AgentInfo> list = new ArrayList<>();
        for (UISession v : sessions) {
            AgentInfo info = v.getAgentInfo();
            if (info == null) {
                continue;
            }
            if (!"66".equals(info.agentType)
                    && !"998".equals(info.agentType)
                    && !"999".equals(info.agentType)
                    && !info.isOffline()) {
                list.add(v.getAgentInfo());
            }
        }
        if (list.isEmpty()) {
            openChatPage(session);
            return;
        }
        // 搜索点击的会话
        int position = -1;
        // The first match wins, so duplicate agentIds resolve to the earliest index.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).agentId.equals(session.getAgentInfo().agentId)) {
                position = i;
                break;
            }
        }
        // 如果没有找到，降级打开普通会话页
        if (position == -1) {
            LogUtil.reportLoganWithTag(TAG, "降级打开普通聊天页");
            openChatPage(session);
            return;
        }
        // 打开右滑聊天页
        SwipeChatPageActivity.launch((Activity) context, list, position, "ChatList", session.hasUnReadMessage() ? 1 : 0, false,
                null, null, -1);
    }

    /**
     * The URL is the environment's H5 host plus the user id, the token and the agent's pubId and
     * type as query parameters, followed by fixed display flags. Any exception, such as missing
     * agent info, is caught and logged.
     */
    public final void openSystemMessagePage(UISession session) {
        try {
            String h5Url = EnvUtils.getInstance().getH5NextHost() +
                    "/systemMessage" +
                    "?userIdStr=" + UserCenter.getInstance().getUserId() +
                    "&userToken=" + UserCenter.getInstance().getToken() +
                    "&agentPubId=" + session.getAgentInfo().pubId +
                    "&agentType=" + session.getAgentInfo().agentType +
                    "&notitlebar=1&future=2&useDarkNavigationBar=true";
            LikeKNBWebViewActivity.open((Activity) context, h5Url);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "打开H5系统消息页异常: " + e);
        }
    }

    public final void reportClickEvent(UISession session) {
        // Picks the system-notification id only for system notifications; every other agent,
        // including interactive messages, gets the interactive id. The caller must make sure agent
        // info is non-null.
        StatisticsUtils.clickEvent(this, session.getAgentInfo().isSystemNotification() ? SYSTEM_NOTIFICATION_MC : INTERACTIVE_MESSAGE_MC, MM_CID);
    }

    public final void reportViewEvent(UISession session) {
        // Because this is an else-if, an agent flagged as both kinds is only ever counted as a
        // system notification.
        if (session.getAgentInfo().isSystemNotification() && !systemNotificationViewed) {
            systemNotificationViewed = true;
            StatisticsUtils.viewEvent(this, SYSTEM_NOTIFICATION_MV, MM_CID);
        } else if (session.getAgentInfo().isInteractiveMessage() && !interactiveMessageViewed) {
            interactiveMessageViewed = true;
            StatisticsUtils.viewEvent(this, INTERACTIVE_MESSAGE_MV, MM_CID);
        }
    }

    /**
     * 删除会话确认弹窗
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void showDeleteDialog(UISession session) {
        // The layout is inflated without a parent and set as the sheet content.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.session_delete_confirm, null);
        dialog.setContentView(contentView);
		Window window = dialog.getWindow();
        if (window != null) {
            // The Material sheet container is made transparent, so only the inflated layout's own
            // background shows.
            View design_bottom_sheet = window.findViewById(R.id.design_bottom_sheet);
            design_bottom_sheet.setBackgroundColor(Color.TRANSPARENT);
        }

        // Cancel only dismisses; nothing is deleted.
        contentView.findViewById(R.id.delete_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        contentView.findViewById(R.id.delete_confirm).setOnClickListener(v -> {
            deleteSession(dialog, session, v);
        });
        dialog.show();
    }

    /**
     * Steps in order: dismiss the sheet; send the server delete (the story endpoint for
     * interactive novels, the conversation endpoint otherwise, with no callback, so its outcome is
     * not checked here); mark the session read; then delete the IM session. The row disappears
     * only after the IM delete succeeds. On IM failure a toast appears, but the server request has
     * already been sent.
     */
    private void deleteSession(BottomSheetDialog dialog, UISession session, View view) {
        dialog.dismiss();
        if (AgentUtils.isInteractiveNovelAgent(session.getAgentInfo())) {
            ChatListService.getInstance().deleteStory(session.getPubId(), null);
        } else {
            ChatListService.getInstance().deleteConversation(session.getPubId(), null);
        }
        session.setSessionRead();
        LogUtil.reportLoganWithTag(TAG, "deleteSessionSync");
        IMClient.getInstance().deleteSession(session.getSessionId(), true, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Posted to the main handler because adapter notifications belong on the UI
                // thread.
                UIHandlerUtils.getMainHandler().post(() -> removeSessionFromAdapter(session));
                LogUtil.reportLoganWithTag(TAG, "IMLog：删除会话成功 " + session.getSessionId());
            }

            @Override
            public void onFailure(int code, String reason) {
                // Uses the application context for the toast, so it does not depend on the
                // adapter's context.
                KLToast.showToast(MainApplication.getAppContext(), "会话删除失败，请重试", Toast.LENGTH_SHORT);
                LogUtil.reportLoganWithTag(TAG, "IMLog：删除会话失败 " + session.getSessionId() + " " + code + " " + reason);
            }

            private void removeSessionFromAdapter(UISession session) {
                if (sessionStore != null) {
                    // Partial notifies are used only when the returned index is non-negative and
                    // still inside the new count. Example: with 5 rows, removing index 2 leaves a
                    // count of 4, so item 2 is removed and rows 2 and 3 are rebound (range start
                    // 2, length 2). Removing the last row (index 4, count 4) fails count > index
                    // and falls back to a full refresh, as does any negative index.
                    int index = sessionStore.removeSession(session);
                    int count = getItemCount();
                    if (index >= 0 && count > index) {
                        notifyItemRemoved(index);
                        notifyItemRangeChanged(index, count - index);
                    } else {
                        notifyDataSetChanged();
                    }

                    // The listener is called only when sessionStore is non-null, after the
                    // notifies.
                    if (removalListener != null) {
                        removalListener.onSessionRemoved(session);
                    }
                }
            }
        });
    }

    /**
     * Called on the main thread after a row has been removed following a successful IM delete.
     */
    public interface SessionRemovedListener {
        void onSessionRemoved(UISession session);
    }

    /**
     * Hides a row by setting it to GONE and collapsing its layout params to 0x0. The old size is
     * remembered and restored when the row is shown again.
     */
    public static class VisibilityViewHolder extends RecyclerView.ViewHolder {

        // 缓存隐藏前的宽高，显示时恢复
        public int savedWidth, savedHeight;

        public VisibilityViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setItemVisible(boolean visible) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            if (visible) {
                itemView.setVisibility(View.VISIBLE);
                // Restores only when both saved values are non-zero. MATCH_PARENT (-1) and
                // WRAP_CONTENT (-2) count as non-zero, so they round-trip.
                if (savedWidth != 0 && savedHeight != 0) { // 恢复宽高
                    layoutParams.width = savedWidth;
                    layoutParams.height = savedHeight;
                }
            } else {
                itemView.setVisibility(View.GONE);
                // Caching only when both dimensions are non-zero stops a second hide from
                // overwriting the saved size with 0.
                if (layoutParams.width != 0 && layoutParams.height != 0) { // 缓存宽高
                    savedWidth = layoutParams.width;
                    layoutParams.width = 0;
                    savedHeight = layoutParams.height;
                    layoutParams.height = 0;
                }
            }
        }
    }
}
