/*
 * Plain holder pairing a WebSocket URL with a token string.
 */
package com.meituan.network.websocket;

public class WebSocketParams {
    public String url;
    public String token;
}
