/*
 * Fans each connection event out to the IConnectionListener objects registered with the shared
 * ListenerService. Every ConnectionListener callback here only calls the matching notify method,
 * so an event arriving through this class and one sent by calling a notify method directly take
 * the same path. Each notify method takes a snapshot of the registered listeners and invokes the
 * callback on each through a predicate that returns false after every call. Registration and
 * removal go through the same service, with added listeners given the highest int priority.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.login.beans.AuthResult2;

public class CompositeConnectionListener implements ConnectionListener {
    /**
     * The service is looked up once when the object is built, and all registration and dispatch
     * below go through this one reference.
     */
    private ListenerService mListenerService = ServiceManager.getService(ListenerService.class);

    @Override
    public void onAuth(final AuthResult2 result) {
        notifyAuth(result);
    }

    @Override
    public void onTimeout(final int cmd) {
        notifyTimeout(cmd);
    }

    @Override
    public void onKickedOut(final long userId, final int mode) {
        notifyKickedOut(userId, mode);
    }

    @Override
    public void onLogoff(final boolean mobile) {
        notifyLogoff(mobile);
    }

    @Override
    public void onStatusChanged(final int status) {
        notifyStatusChanged(status);
    }

    @Override
    public void onData(final int cmd, final byte[] body) {
        notifyData(cmd, body);
    }

    public void registerListener(IConnectionListener listener) {
        // Adds the listener to the IConnectionListener group with priority Integer.MAX_VALUE, the
        // largest int value.
        mListenerService.edit(IConnectionListener.class).priority(Integer.MAX_VALUE).add(listener);
    }

    public void unregisterListener(IConnectionListener listener) {
        // Removes from the same IConnectionListener group that registerListener adds to.
        mListenerService.edit(IConnectionListener.class).remove(listener);
    }

    public void notifyAuth(final AuthResult2 result) {
        // Iterates a snapshot of the listener list rather than the live list, and calls onAuth
        // with the same result object for each listener.
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        listener.onAuth(result);
                        // The predicate returns false after every listener; every notify method
                        // follows this same pattern.
                        return false;
                    }
                });
    }

    public void notifyTimeout(final int cmd) {
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        // Only listeners that are also ConnectionListener receive timeouts; the
                        // other notify methods call every IConnectionListener directly without
                        // this check.
                        if (listener instanceof ConnectionListener) {
                            ((ConnectionListener) listener).onTimeout(cmd);
                        }
                        return false;
                    }
                });
    }

    public void notifyKickedOut(final long uid, final int clientType) {
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        // Passes the uid and client type through unchanged to each listener.
                        listener.onKickedOut(uid, clientType);
                        return false;
                    }
                });
    }

    public void notifyLogoff(final boolean mobile) {
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        // The flag arrives as the onLogoff parameter and is passed on as is.
                        listener.onLogoff(mobile);
                        return false;
                    }
                });
    }

    public void notifyStatusChanged(final int status) {
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        // Each listener receives the same status value.
                        listener.onStatusChanged(status);
                        return false;
                    }
                });
    }

    public void notifyData(final int cmd, final byte[] body) {
        mListenerService.getListeners(IConnectionListener.class).snapshot()
                .each(new CollectionUtils.Predicate<IConnectionListener>() {
                    @Override
                    public boolean test(IConnectionListener listener) {
                        // The same byte array reference goes to every listener, so a change one
                        // listener makes to it is seen by those called after it.
                        listener.onData(cmd, body);
                        return false;
                    }
                });
    }
}
