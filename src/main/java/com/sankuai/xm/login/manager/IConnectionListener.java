package com.sankuai.xm.login.manager;

/**
 * A listener of the connection registered with {@link CompositeConnectionListener}.
 */
public interface IConnectionListener extends ConnectionListener {
}
