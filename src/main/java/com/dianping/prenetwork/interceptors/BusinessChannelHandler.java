/*
 * Plugin contract: a handler names its business channel and turns a URL into a string.
 */
package com.dianping.prenetwork.interceptors;

public interface BusinessChannelHandler {

    String process(String url);

    String getBusinessChannel();
}
