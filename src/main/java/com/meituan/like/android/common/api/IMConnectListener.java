/*
 * Adapter giving IMClient.IConnectListener callbacks empty bodies, so a subclass overrides only
 * the events it needs; MainApplication's connectListener overrides just onLogoff, and every other
 * connection event is ignored.
 */
package com.meituan.like.android.common.api;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionState;

public class IMConnectListener implements IMClient.IConnectListener {
    @Override
    public void onStatusChanged(ConnectionState state) {

    }

    @Override
    public void onLogoff(boolean passive) {

    }

    @Override
    public void onConnected(long uid, String ssoid, String carrierName, String carrierMobile) {

    }

    @Override
    public void onKickedOut(long sdkUid, int sdkAppid) {

    }

    @Override
    public void onAuthError(int code) {

    }
}
