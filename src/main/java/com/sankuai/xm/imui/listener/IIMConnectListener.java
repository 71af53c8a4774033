/*
 * Callback for long-connection state changes, fanned out by ListenerStatusManager.
 */
package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.connection.ConnectionState;

public interface IIMConnectListener {

    /**
     * 长连接状态变更通知
     */
    void onConnectStatusChange(ConnectionState state);
}
