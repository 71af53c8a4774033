package com.sankuai.xm.im.message.bean;

/**
 * The name the chat list uses for {@link UnknownMessage}.
 */
public class UNKnownMessage extends UnknownMessage {

}
