/*
 * Receives four IM session events from the default EventBus on the main thread and passes each one
 * to a handler method that does nothing unless a subclass overrides it. Call registerEventBus
 * before events are expected and unregisterEventBus once done, because the bus keeps a reference
 * to this object.
 */
package com.meituan.like.android.im;

import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.EmptyEvent;
import com.sankuai.xm.imui.session.event.MessageWithKeyEvent;
import com.sankuai.xm.imui.session.event.ResultMessageEvent;
import com.sankuai.xm.imui.session.event.SessionUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEventSubscriber {

    public void registerEventBus() {
        // Registering the same instance twice without unregistering first makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendLoadingEvent(ResultMessageEvent event) {
        handleUiMessage(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetEvent(SessionUpdateEvent event) {
        handleResetEvent(event);
        // Runs after the subclass handler, even when that handler is not overridden.
        ExoPlayerManager.getInstance().reportAndPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(EmptyEvent event) {
        handleLikeEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTraceEvent(MessageWithKeyEvent event) {
        handleBackTraceEvent(event);
    }

    /**
     * Receives only the message taken from the result event, not the event itself.
     */
    public void handleUiMessage(UIMessage message) {

    }

    public void handleResetEvent(SessionUpdateEvent event) {

    }

    public void handleBackTraceEvent(MessageWithKeyEvent event) {

    }

    public void handleLikeEvent(EmptyEvent event) {

    }

}
