/*
 * Gives connection components a common base in which every connection operation, such as connect,
 * send, status queries, stop and reset, forwards to the single ConnectionManager instance. It also
 * implements ConnectionListener with empty callbacks, so a subclass overrides only the events it
 * cares about. getDependOn names ConnectionManager as its only dependency, matching the fact that
 * every other method relies on that instance. The two nested listener interfaces are declared here
 * but are not invoked by this class.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.base.init.BaseComponent;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.login.beans.AuthResult2;
import com.sankuai.xm.network.setting.NetworkSetting;

import java.util.List;

public abstract class BaseConnectionClient extends BaseComponent implements ConnectionListener {

    /**
     * Callback carrying both the old and new value so a receiver can compare them.
     */
    public interface LocalDidChangeListener {
        void onDidChanged(String oldDid, String newDid);
    }

    public interface TokenListener {
        void onTokenChanged(String ticket);
    }

    public BaseConnectionClient(BaseComponent manager) {
        super(2, manager);
    }

    @Override
    public List<BaseComponent> getDependOn() {
        // Declares ConnectionManager as this component's only dependency, since every forwarding
        // method below calls its instance.
        return CollectionUtils.asList(new BaseComponent[]{ConnectionManager.getInstance()});
    }

    public void connect(String ticket, String client) {
        ConnectionManager.getInstance().connect(ticket, client);
    }

    public boolean startConnect() {
        // The manager's outcome is not inspected, so callers always get true from this method.
        ConnectionManager.getInstance().startConnect();
        return true;
    }

    /**
     * Empty so subclasses need not implement events they ignore; any they do not override are
     * silently dropped.
     */
    @Override
    public void onAuth(AuthResult2 result) {}

    @Override
    public void onKickedOut(long uid, int client) {}

    @Override
    public void onLogoff(boolean networkUp) {}

    @Override
    public void onStatusChanged(int status) {}

    @Override
    public void onData(int cmd, byte[] data) {}

    @Override
    public void onTimeout(int cmd) {}

    public boolean isOnline() {
        return ConnectionManager.getInstance().isOnline();
    }

    public boolean isAuthenticated() {
        return ConnectionManager.getInstance().isAuthenticated();
    }

    public boolean isLoggingIn() {
        return ConnectionManager.getInstance().isLoggingIn();
    }

    public long getServerTime(long pts) {
        return ConnectionManager.getInstance().getServerTime(pts);
    }

    public boolean isActive() {
        return ConnectionManager.getInstance().isActive();
    }

    public boolean isConnected() {
        return ConnectionManager.getInstance().isConnected();
    }

    public void reset() {
        ConnectionManager.getInstance().reset();
    }

    public void resume() {
        ConnectionManager.getInstance().resume();
    }

    public void stop() {
        ConnectionManager.getInstance().stop();
    }

    public void sendPacket(short cmd, byte[] body) {
        ConnectionManager.getInstance().sendPacket(cmd, body);
    }

    /**
     * Overload that connects with a uid and session key instead of a ticket and client string;
     * both go to the manager unchanged.
     */
    public void connect(long localUid, String sessionKey) {
        ConnectionManager.getInstance().connect(localUid, sessionKey);
    }

    public int getConnectStatus(boolean detail) {
        return ConnectionManager.getInstance().getConnectStatus(detail);
    }

    public void applySetting(NetworkSetting xmSetting) {
        ConnectionManager.getInstance().applySetting(xmSetting);
    }

    /**
     * Marked deprecated but still forwards the uid to the manager.
     */
    @Deprecated
    public void setUid(long uid) {
        ConnectionManager.getInstance().setUid(uid);
    }

    public void disconnect() {
        ConnectionManager.getInstance().disconnect();
    }
}
