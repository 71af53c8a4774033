package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.AuthResult2;

/**
 * Events of the connection to the IM server: authentication, kick-off, logoff, status (a
 * ConnectionState ordinal), pushed data and timeouts of a command.
 */
public interface ConnectionListener {
    void onAuth(AuthResult2 result);

    void onKickedOut(long uid, int client);

    void onLogoff(boolean networkUp);

    void onStatusChanged(int status);

    void onData(int cmd, byte[] data);

    void onTimeout(int cmd);
}
