package com.sankuai.xm.im.message.handler;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * Readies a message of one kind for sending: 0, or the error it cannot be sent with.
 */
public interface MessageHandler {
    int prepare(IMMessage msg);
}
