/*
 * Defines the contract between ChatPageActivity and a chat page implementation: the lifecycle,
 * back, result, screenshot, message and input hooks a subclass supplies. It also carries shared
 * EventBus handling. A subclass receives the four events only between registerEvents and
 * unregisterEvents. Each handler runs on the main thread and forwards to an abstract hook, and
 * ResetEvent also pauses the shared ExoPlayer.
 */
package com.meituan.like.android.im;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.view.SessionTitleBarApi;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.BackTraceEvent;
import com.sankuai.xm.imui.session.event.LikeEvent;
import com.sankuai.xm.imui.session.event.ResetEvent;
import com.sankuai.xm.imui.session.event.SendLoadingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ChatPresenter {

    abstract public void onPageRefresh();

    abstract public void onLoginChanged();

    abstract public void bindView(View contentView);

    abstract public void handleActivityResult(int requestCode, int resultCode, Intent data);

    abstract public void onActivityDestroy();

    abstract public void onActivityStart();

    abstract public void onActivityResume();

    abstract public void onActivityPause();

    abstract public void onActivityStop();

    /**
     * Returning true tells the activity that back was consumed and it must not run its own
     * handling.
     */
    abstract public boolean handleBackPressed();

    abstract public boolean isInputActive();

    abstract public List<UIMessage> getMessages();

    abstract public void onDragProgress(float dragProgress, float dragVelocity);

    abstract public void insertText(String text, boolean send);

    abstract public void onInputText(String text);

    abstract public void onViewHidden();

    abstract public void onShowGuide();

    abstract public void onItemClick(View v);

    abstract public void onRefresh();

    abstract public void onScreenShotTaken();

    abstract public void onSendingMessage(UIMessage msg);

    abstract public void onPreScreenShot();

    abstract public void onSelectMessages(List<String> uuids, boolean selected);

    abstract public void onEnterChat();

    abstract public void onDetach();

    abstract public void setInputEnabled(boolean enabled);

    abstract public void handleResetEvent(ResetEvent event);

    abstract public void handleBackTrace(BackTraceEvent event);

    abstract public void setEntryStatus(int entryStatus);

    abstract public < T > T getComponent(Class< T > componentClass);

    abstract public SessionTitleBarApi getChatView();

    abstract public FragmentActivity getHostActivity();

    abstract public List<String> getMessageIds();

    /**
     * Must be paired with unregisterEvents; EventBus throws if the same subscriber registers
     * twice.
     */
    public void registerEvents() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetEvent(ResetEvent event) {
        handleResetEvent(event);
        ExoPlayerManager.getInstance().reportAndPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTraceEvent(BackTraceEvent event) {
        handleBackTrace(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        // A liked or disliked reply refreshes what the page derives from the conversation.
        onPageRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendLoadingEvent(SendLoadingEvent event) {
        // Only the event's message reaches the subclass hook.
        onSendingMessage(event.getMessage());
    }
}
