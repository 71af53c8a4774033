package com.sankuai.xm.im.notice.bean;

/**
 * A notice the server sends to the account (see {@link com.sankuai.xm.im.message.bean.NoticeMessage}
 * for its fields).
 */
public class NoticeMessage extends com.sankuai.xm.im.message.bean.NoticeMessage {
}
